/*
 * Holds one mood entry as an int type plus string fields.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class MoodItemBean implements Serializable{
	public int moodType;
	public String userMood;
	public String createTime;
	public String userId;
 }
