/*
 * Groups DrugBean records under one month string, with a display flag that starts false.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrugMonthBean implements Serializable {
	public String month;
	public Boolean isShow = false;
	public List<DrugBean> drugList = new ArrayList<>();
}
