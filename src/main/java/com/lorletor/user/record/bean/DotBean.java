/*
 * Holds two float values, x and y; LineBean and TimeBean keep lists of these.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class DotBean implements Serializable{
	public float x;
	public float y;
}
