/*
 * Serializable string record of one test reading, with upper-case fields such as TEST_VALUE and
 * TEST_TIME alongside camel-case kpi and time fields.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

/**
 * 峰流速值检测记录bean
 *
 */
public class FlszBean implements Serializable {
	public String testDataId;
	public String TEST_VALUE;
	public String TEST_TIME;
	public String TEST_TIME_NAME;
	public String TEST_VALUE_UNIT;
	public String FLSZ_SUB;
	
	public String kpiTitle;
	public String kpiCode;
	public String testTime;
	public String testTimeName;
}
