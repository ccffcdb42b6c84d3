/*
 * Serializable temperature test record: id, alert result and grade, time, kpi title and code, diet
 * and symptom, all strings.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class TemperatureBean implements Serializable {
	public String testId;
	public String userAlertResult;
	public String testTime;
	public String temperature;
	public String alertGrade;
	public String kpiTitle;
	public String kpiCode;
	public String diet;
	public String symptom;
}
