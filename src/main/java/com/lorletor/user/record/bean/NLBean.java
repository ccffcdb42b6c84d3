/*
 * Serializable test record with id, grade, time fields and urineVal; unit defaults to ml.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class NLBean implements Serializable {	
	public String testId;
	public String alertGrade;
	public String testTime;
	public String testTimeName;
	public String urineVal;
	public String unit = "ml";
}
