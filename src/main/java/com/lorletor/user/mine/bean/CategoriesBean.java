/*
 * Serializable holder of one evaluation target: code keys its score in the submitted JSON, name
 * labels its row, and score presets the rating bar.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

/**
 * 评价对象及其评分
 */
public class CategoriesBean implements Serializable {

	private String code;
	private String name;
	private int score;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
