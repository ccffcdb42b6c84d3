/*
 * Holds one health task as string fields, with its plan, task and healthy ids. HealthyTaskBean
 * delivers these in its data list.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class TaskItem implements Serializable{
    public String planId;
    public String taskId;
    public String excTime;
    public String code; // 2监测任务1饮食任务
    public String status;
    public String statusName;
    public String taskCon; // 任务内容
    public String title;
    public String kpiCode;
    public String suggest; // 建议
    public String healthyId;

}
