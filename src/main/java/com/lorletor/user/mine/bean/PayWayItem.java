/*
 * Serializable pay-way record with every field as a string, plus two display flags: isChoosed
 * starts false and isShowCheckBox starts true.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class PayWayItem implements Serializable{
	public String payWayId;
	public String payWayName;
	public String payWayCode;
	public String status;
	public String sortRank;
	public String onlineWay;
	public String refund;
	public String poundage;
	public String operator;
	public String opTime;
	public String operatorName;
	public boolean isChoosed = false;
	public boolean isShowCheckBox = true;
}
