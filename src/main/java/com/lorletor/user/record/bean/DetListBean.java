/*
 * Pairs a test value with its kpi code, both as strings; XYHistoryBean keeps a list of these.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class DetListBean implements Serializable {
	public String testValue;
	public String kpiCode;
}
