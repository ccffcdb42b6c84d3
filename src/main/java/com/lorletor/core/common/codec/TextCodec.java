/*
 * Encodes text for local storage through CipherUtil, turning null into "" instead of encrypting
 * it. decode passes the text straight to CipherUtil.
 */
package com.lorletor.core.common.codec;

import com.lorletor.core.common.util.CipherUtil;

/**
 * 本地保存文本的编码, 加解密同 {@link CipherUtil}; null 编码为 ""
 */
public class TextCodec {

    public static String encode(String text) {
        return text == null ? "" : CipherUtil.encrypt(text);
    }

    public static String decode(String text) {
        return CipherUtil.decrypt(text);
    }
}
