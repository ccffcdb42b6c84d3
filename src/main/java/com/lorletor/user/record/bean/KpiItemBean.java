/*
 * Serializable pair of a kpi name and kpi code, both strings.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

/**
 * 项目检查数据
 * 
 */
public class KpiItemBean implements Serializable { 
	 
	public String kpiName; 
	public String kpiCode; 

}
