/*
 * A list of DotBean values with an int color; the list starts null.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.List;

public class LineBean implements Serializable {
	public List<DotBean> list; 
	public int  color;
}
