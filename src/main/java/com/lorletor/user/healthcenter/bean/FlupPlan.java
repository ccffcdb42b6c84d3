/*
 * Extends Plan with follow-up ids, names and times, so it also carries Plan's serializable rate,
 * name, staff and time strings.
 */
package com.lorletor.user.healthcenter.bean;

/**
 * 随访计划类
 */
public class FlupPlan extends Plan {
    public int orgId;
    public int userId;
    public int surveyMoudleId;
    public int surveySchduleId;
    public String staffId;
    public String depId;
    public String createTime;
    public String opTime;
    public String operator;
    public String depName;
    public String userName;
    public String surveyCon;
}
