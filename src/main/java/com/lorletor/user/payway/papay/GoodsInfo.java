/*
 * Serializable holder for the goods being paid for: name, price as a double, sendOrderNo and
 * orderId. SelectPayWayWindow passes it whole in an Intent extra to the payment screen.
 */
package com.lorletor.user.payway.papay;

import java.io.Serializable;

/**
 * 平安支付的商品信息
 */
public class GoodsInfo implements Serializable {

	private String name;
	private double price;
	private String sendOrderNo;
	private String orderId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getSendOrderNo() {
		return sendOrderNo;
	}

	public void setSendOrderNo(String sendOrderNo) {
		this.sendOrderNo = sendOrderNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
