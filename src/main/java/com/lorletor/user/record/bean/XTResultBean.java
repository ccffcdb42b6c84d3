/*
 * Serializable test result: ids, date, kpi code, the double xt_num, alert result, time name,
 * survey module name and health suggestion.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class XTResultBean implements Serializable {
	public String testId;
	public String date;
	public String kpiCode;
	public double xt_num;
	public String userId;
	public String userAlertResult;
	public String testTimeName;
	public String surveyId;
	public String surveyMoudleName;
	public String userHealthySuggest;
}
