/*
 * Round-trips strings through AES/CBC with PKCS5 padding; encrypt throws on cipher errors, while
 * decrypt logs them and returns an empty string.
 */
package com.lorletor.core.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存数据的加解密: AES/CBC, 应用固定密钥, 密文为 Base64 文本
 */
public class CipherUtil {

    /**
     * Each string is 16 ASCII characters, giving the 16-byte key and IV that AES-128 and CBC need.
     */
    private static final byte[] KEY = "lorletor.user.k1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV  = "lorletor.user.iv".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        // Null and empty text are returned as is, in both directions.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 无法解密时返回 ""
     */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, and corrupted ciphertext usually
            // fails the padding check in doFinal; both reach the catch.
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.error("CipherUtil", e.toString());
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // Each call builds a new Cipher, because Cipher objects hold state; concurrent calls
        // therefore never share one.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
