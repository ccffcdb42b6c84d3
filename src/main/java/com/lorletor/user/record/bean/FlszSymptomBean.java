/*
 * Serializable symptom entry with id, code and name; the selection flag isRecord is a string, not
 * a boolean.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

/**
 * 症状记录
 * 
 */
public class FlszSymptomBean implements Serializable { 
	//症状ID，症状名称,是否选中
	public String symptomId;
	public String symptomCode;
	public String symptomName;
	public String isRecord; // 是否选中

}
