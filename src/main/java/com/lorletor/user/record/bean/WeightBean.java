/*
 * Serializable weight test record with string id, grade and time and float BMI and weight.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class WeightBean implements Serializable {
	public String testId;
	public String alertGrade;
	public String testTime;
	public float userBmi;
	public float userWeight;
	
}
