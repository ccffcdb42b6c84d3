/*
 * Serializable result of one test: ids, health suggestion, alert result, ssy, szy and xl numbers
 * as strings, time fields, count, environment, module name, a symptom list and a history list;
 * both lists start null.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class XYResultBean implements Serializable {
	public String surveyId;
	public String testId;
	public String userHealthySuggest;
	public String userAlertResult;
	public String ssy_num;
	public String szy_num;
	public String testTimeName;
	public String testTime;
	public String testCount;
	public String xl_num;
	public String testEnvId;
	public String testEnvName;
	public String surveyMoudleName;
	public ArrayList<UserTestDataSymptom> symptomList;
	public ArrayList<XYHistoryBean> xyTestDataVoList;

}
