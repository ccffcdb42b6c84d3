/*
 * Serializable test record with int heartRate, highTension and lowTension, and string id, time,
 * count and grade.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

/**
 * 血压
 * 
 * 
 */
public class XYBean implements Serializable {
	public String testId; // ID
	public String testTime;
	public int heartRate; // 心率 
	public int highTension;
	public int lowTension;
	public String testCount;
	public String alertGrade; // 是否正常
}
