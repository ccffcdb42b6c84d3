/*
 * Looks up a package's signing certificates and returns the MD5 of the first one as lowercase hex
 * through Md5Utils.toHex. Any failure, including an unknown package, returns an empty string.
 */
package com.pingan.bank.apps.epay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用签名：安装包签名证书的 MD5（十六进制），取不到时为空串
 */
public class SignHelper {

	@SuppressWarnings("deprecation")
	public static String getSignature(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Only the first certificate is hashed; any further signers do not affect the result.
			return Md5Utils.toHex(digest.digest(signatures[0].toByteArray()));
		} catch (Exception e) {
			return "";
		}
	}
}
