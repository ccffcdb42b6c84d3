/*
 * Serializable bundle of request parameters plus source, sign and appKey. Only mapData can be read
 * back through a getter.
 */
package com.pingan.bank.apps.epay.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 支付请求数据，随 Intent 传给收银台
 */
public class SerializableData implements Serializable {

	/**
	 * Typed as HashMap, which is itself Serializable. setMapData stores the caller's map
	 * reference, so later changes to that map show up here.
	 */
	private HashMap<String, String> mapData;
	private String source;
	private String sign;
	private String appKey;

	public HashMap<String, String> getMapData() {
		return mapData;
	}

	public void setMapData(HashMap<String, String> mapData) {
		this.mapData = mapData;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
