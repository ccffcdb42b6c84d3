package com.lorletor.user.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 心电检测记录
 * 
 */
public class EcgResultBean implements Serializable {
	public String time; // 检查时间
	public int HR; // 心率
	public int RR; // 节律
	public int QRS; // QRS 波
	public int rate; // 定级
	/**
	 * Starts as an empty list, so entries can be added without a null check.
	 */
	public List<String> results = new ArrayList<String>();  // 结果数据
	public String bitmap;
	
}
