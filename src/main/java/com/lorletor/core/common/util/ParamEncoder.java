/*
 * Output uses the standard Base64 alphabet with '=' padding, not the URL-safe one; a null argument
 * throws NullPointerException.
 */
package com.lorletor.core.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 请求参数编码: UTF-8 字节的 Base64 (不换行)
 */
public class ParamEncoder {

    public static String encode(String params) {
        return Base64.encodeToString(params.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
