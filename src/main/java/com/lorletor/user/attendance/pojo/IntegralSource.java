/*
 * Serializable record of one integral source: an Integer id plus public string fields.
 */
package com.lorletor.user.attendance.pojo;

import java.io.Serializable;

public class IntegralSource implements Serializable {
    public Integer id;
    public String sourceName;
    public String math;
    public String remark;
    public String updateTime;
    public String createTime;
    public String status;
}
