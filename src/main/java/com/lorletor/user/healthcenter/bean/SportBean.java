/*
 * Holds one sport entry as strings. UserSportBean keeps two lists of these entries.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class SportBean implements Serializable{
    public String dateStr;
    public String sportsTypeId;
	public String sportsName;
    public String sportTimes;
 }
