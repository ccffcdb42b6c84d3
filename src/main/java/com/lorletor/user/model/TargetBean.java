/*
 * Serializable plain data holder for one KPI target: root and sub codes, target and measured
 * values, unit, item range and default test time, all stored as strings.
 */
package com.lorletor.user.model;

import java.io.Serializable;

public class TargetBean  implements Serializable{

	public String rootKpiCode;
	public String subKpiCode;
	public String subKpiName;
	public String targetValue;
	public String targetMaxValue;
	public String testValue;
	public String unit;
	public String itemStartValue;
	public String itemEndValue;
	public String defaultTestTime;
}
