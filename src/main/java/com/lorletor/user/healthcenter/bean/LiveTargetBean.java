/*
 * Holds a plan's period, target and suggestion as strings, with the same fields as
 * NutritionItemBean.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class LiveTargetBean implements Serializable{
	public String beginTime;
	public String endTime;
	public String planId;
	public String target;
	public String suggest;
}
