/*
 * Callback base type whose single method receives the chosen date as a string.
 */
package com.lorletor.user.record.untils;

public abstract class DatePickListener {
	public abstract void onDateSet(String date);
}
