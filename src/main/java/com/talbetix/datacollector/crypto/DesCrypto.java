/*
 * Encrypts strings with the cipher named by algorithm, or DES when that is unset, and returns the
 * ciphertext as uppercase hex. decrypt parses that hex back to bytes, deciphers them and reads the
 * result as UTF-8. The key string's default-charset bytes go through DESKeySpec and a
 * SecretKeyFactory of the same algorithm to form the key. Cipher errors are printed and give an
 * empty string, while an empty key throws NullPointerException out of either method.
 */
package com.talbetix.datacollector.crypto;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 简单DES加密
 */
public class DesCrypto implements CryptoStrategy {

    private String key ;
    private String algorithm;
    /**
     * The same algorithm string goes to both SecretKeyFactory.getInstance and Cipher.getInstance,
     * so it must be a bare name both accept, not a mode/padding transformation.
     */
    public DesCrypto(String key, String algorithm){
        this.key = key;
        this.algorithm = algorithm;
    }
    @Override
    public String encrypt(String msg){
        String encryption = "";
        try {
            if (TextUtils.isEmpty(key)){
                throw new NullPointerException("the crypt_key is null or empty,"
                        + "did you set it correctly?");
            }
            //if not set the DES mode
            if (TextUtils.isEmpty(algorithm)){
                // The default is stored in the field, so later calls reuse it.
                algorithm = "DES";
            }
            //the encrypted bytes are returned as an uppercase hex string
            byte[] enryptBytes = desEncrypt(msg.getBytes("utf-8"), key.getBytes());
            if (enryptBytes != null){
                encryption = hexFromBytes(enryptBytes);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return encryption;
    }

    @Override
    public String decrypt(String msg){
        try {
            if (TextUtils.isEmpty(key)){
                throw new NullPointerException("the crypt_key is null or empty,"
                        + "did you set it correctly?");
            }
            if (TextUtils.isEmpty(algorithm)){
                algorithm = "DES";
            }
            //decrypt msg string
            byte[] bytesMsg = msg.getBytes("utf-8");
            // An odd-length message makes hexToBytes throw IllegalArgumentException, which the
            // handler below does not catch.
            byte[] bytesMsg2 = hexToBytes(bytesMsg);

            byte[] decryptBytes = desDecrypt(bytesMsg2, key.getBytes());
            if (decryptBytes !=null){
                return new String(decryptBytes, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return "";
    }
    /*
         * 加密
         * @param datasource byte[]
         * @param pwd byte[]
         * @return byte[]
         */
    private byte[] desEncrypt(byte[] datasource, byte[] pwd) {
        try{
            // With the default DES transformation no IV is used, so this random source does not
            // change the output, and decryption with a separate SecureRandom still recovers the
            // data.
            SecureRandom random = new SecureRandom();
            // DESKeySpec uses the first 8 key bytes and throws if there are fewer. That exception
            // is caught below, so a short key gives null and then an empty string.
            DESKeySpec desKey = new DESKeySpec(pwd);
            //创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance(algorithm);
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            //现在，获取数据并加密
            //正式执行加密操作
            return cipher.doFinal(datasource);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each byte is masked to 0..255 and written as two hex digits; for example, {0x0A, 0xF3}
     * yields 0a and f3, which are upper-cased to 0AF3.
     */
    private String hexFromBytes(byte[] bytes) {
        StringBuilder binString = new StringBuilder();
        String binStr;
        for (int i = 0; i < bytes.length; i++) {
            binStr = Integer.toHexString(bytes[i] & 0xff);
            if (binStr.length() == 1) {
                binString.append("0").append(binStr);
            } else {
                binString.append(binStr);
            }
        }
        return binString.toString().toUpperCase();
    }

    /*
     * Description 根据键值进行解密
     * @param data byte[] 密文
     * @param key byte[] 密匙
     * @return byte[] 明文
     */
    private byte[] desDecrypt(byte[] data, byte[] key) {
        try{
            SecureRandom random = new SecureRandom();
            DESKeySpec deskey = new DESKeySpec(key);
            //创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey secretKey = keyFactory.generateSecret(deskey);
            //Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance(algorithm);
            //用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, secretKey, random);
            //真正开始解密操作
            return cipher.doFinal(data);
        }catch(Exception e){
            e.printStackTrace();

        }
        return null;
    }
    /**
     * Digits map to 0-9 and every other byte is treated as an uppercase letter, so 'A'-'F' give
     * 10-15, but lowercase 'a' gives 42.
     */
    private int hexCharToInt(byte c) {
        if (c >= '0' && c <= '9') {
            return (c - '0');
        }
        return (c - 'A' + 10);
    }
    /**
     * Each pair of characters forms one byte, high digit first; for example, 0AF3 gives (0<<4)+10
     * = 0x0A and (15<<4)+3 = 0xF3, which reverses hexFromBytes.
     */
    private byte[] hexToBytes(byte[] path) {
        if (path.length % 2 != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] rebuf = new byte[path.length / 2];
        for (int i = 0; i < path.length; i += 2) {
            rebuf[i / 2] = (byte) ((hexCharToInt((path[i])) << 4) + hexCharToInt(path[i + 1]));
        }
        return rebuf;
    }

}
