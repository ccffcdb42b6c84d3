/*
 * Serializable plain data holder for one user's exercise day, with the step count stored as a
 * string.
 */
package com.lorletor.user.model;

import java.io.Serializable;

public class StepBean implements Serializable {

	public String userExerciseId;
	public String userId;
	public String exerciseDate;
	public String stepCount;
	public String updateTime;
}
