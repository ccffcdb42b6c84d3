/*
 * Serializable holder of one item's id, name, time, organisation, type and status, all kept as
 * strings.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class AssessBean implements Serializable {
    public String itemId;
    public String itemName;
    public String time;
    public String orgName;
    public String itemType;
    public String status;
}
