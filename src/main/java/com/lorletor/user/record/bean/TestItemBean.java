/*
 * Jackson-mapped test item with kpi code and name, alert content, service, user, display and
 * relation fields, each bound to a JSON key of the same name.
 */
package com.lorletor.user.record.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 检测项
 */
public class TestItemBean implements Serializable { 
	@JsonProperty("kpiCode")
	public String kpiCode;
	@JsonProperty("kpiName")
	public String kpiName;
	@JsonProperty("alertContent")
	public String alertContent;
	@JsonProperty("isService")
	public String isService;
	@JsonProperty("userId")
	public String userId;
	@JsonProperty("isShow")
	public String isShow;
	/**
	 * sort is an int, so the sort key must hold a number for binding to succeed.
	 */
	@JsonProperty("sort")
	public int sort;
	@JsonProperty("relationId")
	public String relationId;
	 
	
	
}
