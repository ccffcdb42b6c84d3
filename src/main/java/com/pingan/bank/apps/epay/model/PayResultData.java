/*
 * Serializable record with setters only. It has no getters, so after the fields are set its
 * contents are read back only through serialization.
 */
package com.pingan.bank.apps.epay.model;

import java.io.Serializable;

/**
 * 支付成功后返回给调用方的结果
 */
public class PayResultData implements Serializable {

	private String status;
	private String amount;
	private String currency;
	private String charge;
	/**
	 * date is kept separately from paydate. The setters store each independently, with no check
	 * that they agree.
	 */
	private String date;
	private String masterId;
	private String objectName;
	private String orderId;
	private String paydate;
	private String remark;
	private String validtime;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPaydate(String paydate) {
		this.paydate = paydate;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}
}
