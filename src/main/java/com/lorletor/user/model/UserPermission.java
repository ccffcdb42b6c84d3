/*
 * Holds permission fields as strings. Each boolean getter returns true only when its field is
 * neither null nor empty.
 */
package com.lorletor.user.model;

public class UserPermission {

	public String TWZX;
	public String JKDA;
	public String JKBG;
	public String JKJH;
	public String YZ;
	/**
	 * Starts at -1; no method here updates it.
	 */
	public long lastRefreshTime = -1;


	public boolean getTWZX(){
		return TWZX != null && !TWZX.equals("");
	}

	public boolean getJKDA(){
		return JKDA != null && !JKDA.equals("");
	}

	public boolean getJKBG(){
		return JKBG != null && !JKBG.equals("");
	}

	public boolean getJKJH(){
		return JKJH != null && !JKJH.equals("");
	}

	public boolean getYZ(){
		return YZ != null && !YZ.equals("");
	}
}
