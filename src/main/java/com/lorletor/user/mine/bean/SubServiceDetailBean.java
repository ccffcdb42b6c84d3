/*
 * Serializable sub-service detail where maxNum and remainNum are ints, unlike the string fields of
 * ProductDetail, so unset counts read 0 and the other fields read null.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class SubServiceDetailBean implements Serializable {

	public int maxNum;
	public String beginTime;
	public String description;
	public String imgUrl;
	public String status;
	public String statusName;
	public int remainNum;
	public String upId;
	public String endTime;
	public String subClassify;
	public String subServicePhone;
	public String classify;
	public String childProductName;
	public String serviceDetId;
}
