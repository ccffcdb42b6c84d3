/*
 * Base class of FlupPlan and MonitorPlan, holding the shared plan fields as strings.
 * FlupPlanFragment parses plan lists straight into it.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class Plan implements Serializable {
	public String planRate; // 当前完成率
	public String periodTime;
	public String planName; // 计划名称
	public String staffName; // 随访人
	public String planTime; // 开始时间
	
}
