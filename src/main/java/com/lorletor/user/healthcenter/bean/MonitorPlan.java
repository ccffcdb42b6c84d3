/*
 * Adds a plan id and test name to Plan. Its periodTime field hides Plan's own field of the same
 * name.
 */
package com.lorletor.user.healthcenter.bean;

/**
 * 监测计划类
 */
public class MonitorPlan extends Plan {
    public int planId;
    public String testName;
    public String periodTime;
}
