/*
 * Holds one symptom name; XYResultBean keeps a list of these.
 */
package com.lorletor.user.record.bean;

public class UserTestDataSymptom {
    public String symptomName;
}
