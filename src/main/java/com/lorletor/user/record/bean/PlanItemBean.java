/*
 * Serializable item with a code, a name and content; healthyName and healthyContent carry Jackson
 * annotations naming keys identical to the fields.
 */
package com.lorletor.user.record.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 健康建议
 * 
 */
public class PlanItemBean implements Serializable {
    public String code;
	/**
	 * code has no annotation, so Jackson binds it by its public field name.
	 */
	@JsonProperty("healthyName")
	public String healthyName;

	@JsonProperty("healthyContent")
	public String healthyContent;
}
