/*
 * Serializable record of a staff member: icon, id, description, type name, name, department and
 * gootAt text, plus an int fans count and an int isFavor value.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class DoctorBean implements Serializable {
	
	public String staffIcon;
	public String staffId;
	public String staffDesc;
	public String staffTypeName;
	public String staffName;
	public String depName;
	public  String gootAt;
	public int fans;
	public int isFavor;
	}
