/*
 * Serializable record with public fields naming two users, an exercise entry, a favour id and a
 * time.
 */
package com.lorletor.user.groupsport.bean;

import java.io.Serializable;

public class UserPraise implements Serializable {
	public int userId;
	public String userExerciseId;
	public int targetUserId;
	public String favourTime;
	public String userName;
	public String userAvater;
	public String userExerciseFavourId;
}
