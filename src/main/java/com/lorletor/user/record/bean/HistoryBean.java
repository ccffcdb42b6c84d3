package com.lorletor.user.record.bean;

import java.io.Serializable;

/**
 * Grouped by year in HistoryYearBean; the int year lets records be sorted without parsing date.
 */
public class HistoryBean implements Serializable {
	
	public String date; // 年月
	public String visitOrgTitle; // 医院
	public String visitTime; // 就诊日期
	public String deptName; // 科室
	public String details; // 摘要
	public String docuRegID;// ID
	public String StoragePath; // 路径
	public String storageID;
	public String docuType;// 类型
	public int year;// 年 排序用
}
