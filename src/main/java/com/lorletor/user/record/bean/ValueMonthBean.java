/*
 * Groups ValueBean records under one month string, with two show flags that start false, a count
 * of 0, and paging fields that start at row 0 with 15 rows.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValueMonthBean implements Serializable {
	public String month;
	public Boolean isShow = false;
	public Boolean isShowMore = false;
	public int count = 0;
	public int startRow = 0;
	public int rows = 15;
	public List<ValueBean> list = new ArrayList<ValueBean>();
}
