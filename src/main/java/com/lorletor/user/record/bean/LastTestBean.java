/*
 * Serializable latest-test record: strings tc, ldl_c, hdl_c and tg, plus item title, unit, alert
 * grade, time, value, data id and content.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

/**
 * 最近一次检测
 * 
 * 
 */
public class LastTestBean implements Serializable {
	public String tc; 
	public String ldl_c; 
	public String hdl_c; 
	public String tg; 
	public String kpiTitle; // 检查项目名称
	public String unit;   
	public String alertResultGrade;
	public String testTime;
	public String testValue;
	public String testDataId;
	public String content;
}
