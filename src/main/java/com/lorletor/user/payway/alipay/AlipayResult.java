/*
 * Wraps the raw result string of a payment SDK and, once parse is called, exposes its resultStatus
 * and result values. Both getters return null before parse runs or when the item is missing.
 */
package com.lorletor.user.payway.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：SDK 返回的 resultStatus={..};memo={..};result={..}
 */
public class AlipayResult {

	private String rawResult;
	private String resultStatus;
	private String result;

	public AlipayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	/**
	 * 按 “;” 分出各项，取每项花括号内的值
	 */
	public void parse() {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			int start = item.indexOf("={");
			if (start < 0) {
				continue;
			}
			String key = item.substring(0, start).trim();
			int end = item.lastIndexOf("}");
			// Example: the item "result={abc}" gives key "result" and value "abc"; with no closing
			// brace, the value runs to the end of the item.
			String value = end > start ? item.substring(start + 2, end) : item.substring(start + 2);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
