/*
 * Holds one food entry as public string fields and is serializable for passing whole.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class FoodBean implements Serializable{
	public String id;
	public String foodDesc;
	public String favorId;
	public String imgUrl;
	public String name;
}
