/*
 * Serializable reading with equpName, time, value and unit, all strings.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class XLWristband implements Serializable {
    public String equpName;
    public String testTime;
    public String testValue;
    public String unit;
}
