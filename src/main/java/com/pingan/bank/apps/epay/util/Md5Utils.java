/*
 * MD5 helpers. getMd5 streams an InputStream through the digest in 4 KB chunks. toHex is
 * package-private and is also used by RequestSigner and SignHelper for the same lowercase hex
 * form.
 */
package com.pingan.bank.apps.epay.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class Md5Utils {

	/**
	 * 读完输入流并关闭，返回其 MD5 的十六进制小写串
	 */
	public static String getMd5(InputStream in) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this branch only wraps the checked
			// exception.
			throw new IllegalStateException(e);
		} finally {
			// Closes the stream even when reading throws, so the caller cannot read from it again.
			in.close();
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two digits per byte, so a 16-byte MD5 becomes 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
