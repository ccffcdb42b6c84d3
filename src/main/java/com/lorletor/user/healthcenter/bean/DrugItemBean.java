/*
 * Holds one medication reminder entry as string fields. MedicineBean keeps a list of these in
 * useDrugList.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;

public class DrugItemBean implements Serializable {
	public String usePeriod; // "1，2，3，4"
	public String count; // 数量 1 2
	public String frequencyType; // 频率：类型
									// 1每日 2 每周 3每月
	public String status; // '用药状态：1提醒2开启3关闭',
	public String userDrugsId;
	public String recipeDetId;
}
