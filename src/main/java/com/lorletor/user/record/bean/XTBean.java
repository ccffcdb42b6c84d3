/*
 * Serializable test record keeping testValue alongside a separate string form testValueStr, plus
 * id, time and grade.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

/**
 * 血糖
 * 
 * 
 */
public class XTBean implements Serializable {
	public String testId; // ID
	public String testTime;
	public String testValue; // 数据
	public String testValueStr;
	public String alertGrade; // 是否正常
}
