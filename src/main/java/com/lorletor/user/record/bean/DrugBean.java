/*
 * Serializable record of one user recipe: ids, recipe code, status, creation, begin, end and
 * verify times, the staff ids and description, organisation group and name, and a view date
 * string.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class DrugBean implements Serializable {
	public String userRecipeId;
	public String userId;
	public String recipeCode;
	public String status;
	public String createTime;
	public String beginTime;
	public String endTime;
	public String staffUserId;
	public String verifyTime;
	public String verifyStaffUserId;
	public String staffDesc;
	public String orgGroupCode;
	public String orgName;
	public String createDate4View;
}
