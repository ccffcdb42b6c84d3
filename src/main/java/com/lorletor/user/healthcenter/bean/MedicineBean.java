/*
 * Describes one prescribed drug with string fields for code, name, usage, frequency, dosage, units
 * and maker. useDrugList holds DrugItemBean entries that carry period, count, frequency type and
 * status.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;
import java.util.List;

public class MedicineBean implements Serializable {
	public String status;
	public String recipeDetId;
	public String drugId;
	public String drugCode;
	public String drugName;
	public String remarks;
	public String drugsUsageCode;
	public String drugsFrequencyCode;
	public String drugSpecifications;
	public String medicationDays;
	public String sortNo;
	public String drugsUsageName;
	public String drugDosage;
	public String singleDosage;
	public String drugsFrequencyName;
	public String allDosage;
	public String singleUnit;
	public String allUnit;
	public String drugCompany;
	public String drugOneSpec;
	public String drugUnit;
	public String drugOneSpecUnit;
	public List<DrugItemBean> useDrugList;
}
