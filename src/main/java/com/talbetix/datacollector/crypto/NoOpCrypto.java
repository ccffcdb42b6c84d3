/*
 * A pass-through strategy: both methods return the message unchanged, including null.
 */
package com.talbetix.datacollector.crypto;

/**
 * 占位符 不做任何加密处理
 */
public class NoOpCrypto implements CryptoStrategy {

    @Override
    public String encrypt(String msg) {
        return msg;
    }

    @Override
    public String decrypt(String msg) {
        return msg;
    }
}
