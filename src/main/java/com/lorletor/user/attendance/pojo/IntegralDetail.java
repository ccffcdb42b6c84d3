/*
 * Serializable record of one integral entry; every field is a public string with no conversion or
 * checks.
 */
package com.lorletor.user.attendance.pojo;

import java.io.Serializable;

public class IntegralDetail implements Serializable {
    public String remark;
    public String sourceId;
    public String id;
    public String num;
    public String sourceName;
    public String expireTime;
    public String userId;
    public String createTime;
    public String status;
}
