/*
 * Groups HistoryBean entries under an int year, with a display flag that starts false.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryYearBean implements Serializable {
	public int year;
	public Boolean isShow = false;
	public List<HistoryBean> historyList = new ArrayList<HistoryBean>();
}
