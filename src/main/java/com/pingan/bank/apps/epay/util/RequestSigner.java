/*
 * Changes the caller's map in place. Because any old sign is removed first, signing the same map
 * twice gives the same result.
 */
package com.pingan.bank.apps.epay.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：按键名排序拼成 key=value&...，取 MD5 放入 "sign"
 */
public class RequestSigner {

	public static void sign(Map<String, String> params) {
		params.remove("sign");
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys in case-sensitive String order and throws on a null key; a null value
		// is appended as the text null. Example: {b=2, a=1} hashes the string a=1&b=2, with no URL
		// encoding.
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			params.put("sign", Md5Utils.toHex(digest.digest(sb.toString().getBytes(Charset.forName("UTF-8")))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
