/*
 * Encrypts bytes with DES using a key built from raw key bytes, and turns byte arrays into
 * upper-case hex strings. main runs both once on a sample JSON string and prints the input and the
 * hex result.
 */
package com.talbetix.datacollector;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

    public static void main(String[] args) throws Exception {
        String params = "{\"orgGroupCode\":\"test\"}";
        String key = "key_placeholder";
        // The key string is encoded with the platform default charset, while the data is encoded
        // explicitly as UTF-8.
        byte[] result = encrypt(params.getBytes("utf-8"), key.getBytes());

        System.out.println("params--" + params);
        System.out.println("result==" + toHex(result));

    }

    /**
     * DES加密
     *
     * @param src 数据源
     * @param key 密钥
     * @return 返回加密后的数据
     */
    public static byte[] encrypt(byte[] src, byte[] key) {
        byte[] result = null;
        try {
            // DES算法要求有一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key);
            // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密钥初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
            result = cipher.doFinal(src);
        } catch (Exception e) {
            // Any failure, such as a short key or a missing algorithm, is rethrown unchecked with
            // the cause kept, so the method either returns data or throws.
            throw new IllegalStateException("DES encryption failed", e);
        }
        return result;

    }

    /**
     * 把加密后的byte转化成16进制字符串
     *
     * @return 返回加密后的字符串数据
     */
    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF stops sign extension; for example byte -1 becomes 255 and gives
            // "ff", not "ffffffff".
            String stmp = Integer.toHexString(b[n] & 0XFF);
            // Single-digit values are padded so that each byte always gives two characters; byte
            // 10 gives "a", which becomes "0a" and finally "0A".
            if (stmp.length() == 1) {
                sb.append("0").append(stmp);
            } else {
                sb.append(stmp);
            }
        }

        return sb.toString().toUpperCase();
    }


}
