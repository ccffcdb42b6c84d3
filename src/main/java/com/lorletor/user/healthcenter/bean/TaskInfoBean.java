/*
 * Holds one task record as upper-case string fields, including its current and its original kpi
 * codes.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class TaskInfoBean implements Serializable{

	public String KPI_CODE;
	public String KPI_TITLE;
	public String TEST_ID;
	public String EXC_TIME;
	public String STATUS; // 1未执行2执行,
	public String STATUS_NAME;
	public String SOURCE_KPI_CODE; // 最初的kpiCode

}
