/*
 * Result for one test date: history maximum, symptoms, variation rate and the FlszBean readings;
 * dataList starts null, not empty.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 峰流速值检测结果bean
 *
 */
public class FlszResultBean implements Serializable {
	public String testDate;
	public String maxOfHistory;
	public String symptoms;
	public String variationRate;
	public ArrayList<FlszBean> dataList;

}
