/*
 * Groups a User, its UserPermission and IM and service fields; both nested objects start out
 * non-null.
 */
package com.lorletor.user.model;

public class UserInfo {
	
	public User user = new User();
	public UserPermission userPermission = new UserPermission();

	public String hasDispatchService; //是否有调度服务
	public String hasService; //是否有服务
	public String teamId;
	public String imNickName;
	public String imUserName;
	public String imToken;
}
