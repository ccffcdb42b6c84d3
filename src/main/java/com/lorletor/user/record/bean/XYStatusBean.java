/*
 * Serializable id and name pair, both strings.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class XYStatusBean implements Serializable {
	public String id;
	public String name;
}
