/*
 * Pairs an int foodImg with a food name, both set by the sole constructor.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class WeightEstimationBean implements Serializable{

	public WeightEstimationBean(int foodImg, String foodName) {
		this.foodImg = foodImg;
		this.foodName = foodName;
	}
	
	public int foodImg;
	public String foodName;
 }
