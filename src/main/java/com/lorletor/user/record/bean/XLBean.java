/*
 * Serializable rate test record; rate is an int while source id, grade, time and type are strings.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

/**
 * 心率(新)
 * 
 * 
 */
public class XLBean implements Serializable {
	public String testSourceId;
	public int rate; // 心率
	public String alertGrade; // 是否异常
	public String testTime;
	public String testType; // 测量项
}
