/*
 * One test time with its list of DetListBean values; the list starts null.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class XYHistoryBean implements Serializable{
	public String testTime;
	public ArrayList<DetListBean> detList;
}
