/*
 * A string encrypt/decrypt contract plus four integer mode constants.
 */
package com.talbetix.datacollector.crypto;

/**
 * 加密解密接口
 */
public interface CryptoStrategy {
    int MODE_NONE = 0;
    int MODE_AES = 1;
    int MODE_DES = 2;
    int MODE_NOOP = 3;

    String encrypt(String msg);
    String decrypt(String msg);
}
