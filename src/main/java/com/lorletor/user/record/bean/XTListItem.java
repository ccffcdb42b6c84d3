/*
 * Serializable list row with kpi id, time, time name, unit, a string normal flag, data id and
 * value.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class XTListItem implements Serializable {
    public String kpiId;
    public String testTime;
    public String timeName;
    public String unit;
    public String isNormal;
    public String testDataId;
    public String testValue;
}
