/*
 * Serializable weight result with string ids and time, double weight, BMI and stature, plus alert
 * result and module name.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class WeightResultBean implements Serializable {
	public String surveyId;
	public String testId;
	public String testTime;
	public double weight;
	public double bmi;
	public double stature;
	public String userAlertResult;
	public String surveyMoudleName;
}
