/*
 * Serializable record of one breath test: survey, test and user ids, time, the measured value and
 * result, alert grade, input mode, symptom, advice and module name, all as strings.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class BreathBean implements Serializable {
	public String surveyId;
	public String testId;
	public String userId;
	public String testTime;
	public String breatheVal;
	public String testResult;
	public String alertGrade;
	public String inputMode; 
	public String userName;
	public String status;
	public String userSymptom;
	public String resultAdvice;
	public String surveyMoudleName;
	public String testTimeId;
}
