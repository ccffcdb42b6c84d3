/*
 * Serializable transaction result with getters only. Nothing in the class assigns its fields, so
 * they stay null unless they are filled from outside, for example by deserialization.
 */
package com.pingan.bank.apps.epay.model;

import java.io.Serializable;

/**
 * 支付结果页显示的交易结果
 */
public class PayResult implements Serializable {

	private String status;
	private String statusText;
	private String msg;
	/**
	 * Amount, charge and the time fields are all kept as strings; this class does no numeric
	 * parsing or formatting.
	 */
	private String amount;
	private String currency;
	private String charge;
	private String paytime;
	private String masterId;
	private String objectName;
	private String orderId;
	private String paydate;
	private String remark;
	private String validtime;

	public String getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getMsg() {
		return msg;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCharge() {
		return charge;
	}

	public String getPaytime() {
		return paytime;
	}

	public String getMasterId() {
		return masterId;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPaydate() {
		return paydate;
	}

	public String getRemark() {
		return remark;
	}

	public String getValidtime() {
		return validtime;
	}
}
