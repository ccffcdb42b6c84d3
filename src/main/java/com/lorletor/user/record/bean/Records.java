/*
 * Jackson-mapped page of survey records: the JSON key list fills items and count fills count. Each
 * Record carries survey, user, staff, organisation, date and status fields. items starts as an
 * empty ArrayList, so if the list key is absent it stays empty rather than null.
 */
package com.lorletor.user.record.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 最近检测历史
 * 
 */
public class Records implements Serializable {	

	/**
	 * The JSON key list differs from the field name items, so this annotation is what binds them.
	 */
	@JsonProperty("list")
	public ArrayList<Record> items = new ArrayList<Record>();

	@JsonProperty("count")
	public int count;

	/**
	 * Static nested, so Jackson can create each Record without an enclosing Records instance.
	 */
	public static class Record implements Serializable {
		/**
		 * surveyId and surveyMoudleId are ints, so a non-numeric value under these keys makes
		 * binding fail.
		 */
		@JsonProperty("surveyId")
		public int surveyId;
		@JsonProperty("userId")
		public String userId;
		@JsonProperty("userName")
		public String userName;
		@JsonProperty("createTime")
		public String createTime;
		@JsonProperty("birth")
		public String birth;
		@JsonProperty("sex")
		public String sex;
		@JsonProperty("age")
		public String age;
		@JsonProperty("sruveyDate")
		public String sruveyDate;
		@JsonProperty("nextSruveyDate")
		public String nextSruveyDate;
		@JsonProperty("status")
		public String status;
		@JsonProperty("opTime")
		public String opTime;
		@JsonProperty("result")
		public String result;
		@JsonProperty("imgUrl")
		public String imgUrl;
		@JsonProperty("orgId")
		public String orgId;
		@JsonProperty("depId")
		public String depId;
		@JsonProperty("staffId")
		public String staffId;
		@JsonProperty("operator")
		public String operator;
		@JsonProperty("staffName")
		public String staffName;
		@JsonProperty("surveyMoudleId")
		public int surveyMoudleId;
		@JsonProperty("staffUserId")
		public String staffUserId;
		@JsonProperty("illName")
		public String illName;
		@JsonProperty("remark")
		public String remark;
		/**
		 * surveyMoudleName has no annotation, so Jackson binds it by its field name.
		 */
		public String  surveyMoudleName;
 
	}
}
