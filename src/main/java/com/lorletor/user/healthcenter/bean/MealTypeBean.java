/*
 * Pairs an int diet type with its display name, both set through the constructor.
 */
package com.lorletor.user.healthcenter.bean;

public class MealTypeBean {
	public int dietType;
	public String dietName;

	public MealTypeBean(int dietType, String dietName) {
		this.dietName = dietName;
		this.dietType = dietType;
	}
}
