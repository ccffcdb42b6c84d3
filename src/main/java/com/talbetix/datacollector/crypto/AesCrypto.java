/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a key and an IV that are supplied
 * as strings and turned into UTF-8 bytes. Both methods first run isKeyValid; if it fails they log
 * a warning and return an empty string. Any exception thrown while setting up or running the
 * cipher is printed and also leaves the empty string as the result.
 */
package com.talbetix.datacollector.crypto;

import android.text.TextUtils;

import com.talbetix.datacollector.util.Logger;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 简单AES加密
 */
public class AesCrypto implements CryptoStrategy {
    private final String tag = getClass().getSimpleName();
    private String key;
    private String iv;
    public AesCrypto(String key , String ivParams){
        this.key = key;
        this.iv = ivParams;
    }
    @Override
    public String encrypt(String msg){

        byte[] encrypted;
        String encryptedString = "";
        if (isKeyValid()){
            try{
                // isKeyValid has already ensured the IV is 16 bytes, the AES block size. The key
                // length is not checked, so a key that is not 16, 24 or 32 UTF-8 bytes makes init
                // throw and the result stays empty.
                byte[] raw = iv.getBytes("utf-8");
                byte[] bytkey = key.getBytes("utf-8");

                SecretKeySpec skeySpec = new SecretKeySpec(bytkey, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(raw));
                encrypted = cipher.doFinal(msg.getBytes("utf-8"));
                // The ciphertext bytes become a String through the platform default charset, not
                // through hex or Base64.
                encryptedString = new String(encrypted);

            }catch(Exception e){
                e.printStackTrace();
            }

        }else{
            Logger.warn(tag ,"the key or ivParams did not set correctly , please check it.");
        }

        return encryptedString;
    }

    @Override
    public String decrypt(String msg) {
        byte[] decrypted;
        String decryptedString = "";
        if (isKeyValid()){
            try{
                byte[] raw = iv.getBytes("utf-8");
                byte[] bytkey = key.getBytes("utf-8");

                SecretKeySpec skeySpec = new SecretKeySpec(bytkey, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(raw));
                decrypted = cipher.doFinal(msg.getBytes("utf-8"));
                decryptedString = new String(decrypted);
            }catch(Exception e){
                e.printStackTrace();
            }

        }else{
            Logger.warn(tag ,"the key or ivParams did not set correctly , please check it.");
        }

        return decryptedString;
    }

    /**
     * A 16-character ASCII IV passes, while 15 characters, or 16 characters that include a
     * multi-byte one, fail.
     */
    private boolean isKeyValid(){
        if (!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(iv)){
            try {
                if (iv.getBytes("utf-8").length == 16){
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
