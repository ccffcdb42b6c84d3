/*
 * Serializable code and name with a list of DotBean values that starts empty.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeBean implements Serializable {
	public String code;
	public String name;
	public List<DotBean> list = new ArrayList<DotBean>();
	
}
