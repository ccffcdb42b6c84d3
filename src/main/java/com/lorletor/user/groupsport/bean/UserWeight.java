/*
 * Serializable record pairing a user id and name with a double value.
 */
package com.lorletor.user.groupsport.bean;

import java.io.Serializable;

public class UserWeight implements Serializable{
	public String userId;
	public String userName;
	public double dValue;
}
