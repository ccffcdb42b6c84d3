/*
 * Serializable record of a user's step count with a favour count and a favoured flag.
 */
package com.lorletor.user.groupsport.bean;

import java.io.Serializable;

public class UserStep implements Serializable {
	public String userExerciseId;
	public int userId;
	public int stepCount;
	public String updateTime;
	public String userName;
	public int favourCount;
	public int favoured;
}
