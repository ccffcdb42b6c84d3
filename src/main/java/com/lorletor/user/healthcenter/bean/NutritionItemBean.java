/*
 * Holds a nutrition plan's period, target and suggestion as strings, with the same fields as
 * LiveTargetBean.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class NutritionItemBean implements Serializable{
	public String beginTime;
	public String endTime;
	public String planId;
	public String target;
	public String suggest;
 }
