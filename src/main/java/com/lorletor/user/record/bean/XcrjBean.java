/*
 * A date with its list of FlszSymptomBean entries; value starts null.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class XcrjBean implements Serializable {
	public String date;
	public ArrayList<FlszSymptomBean> value;
	
}
