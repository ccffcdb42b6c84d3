/*
 * Serializable test record keeping bloodOxygenVal both as a string and as the int
 * bloodOxygenVal_int, with pulse rate, piVal, result, grade and module name.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class XYangBean implements Serializable {
	public String surveyId;
	public String testId;
	public String testTime;
	public String inputMode;
	public String bloodOxygenVal;
	public int bloodOxygenVal_int;
	public String pulseRate;
	public String testResult;
	public String piVal;
	public String alertGrade;
	public String surveyMoudleName;
}
