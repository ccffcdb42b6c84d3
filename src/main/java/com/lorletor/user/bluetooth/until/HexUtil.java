/*
 * Static helpers that convert between text, bytes and hex strings in several formats, plus a
 * punctuation stripper and a byte-to-int copy. The formats differ: stringToHex gives uppercase
 * pairs each followed by a space, bytesToHexString gives lowercase with no separators and at most
 * 20 bytes, and the spaced variants give lowercase pairs with spaces. stringToHex records its
 * argument in a static field shared by all callers.
 */
package com.lorletor.user.bluetooth.until;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class HexUtil {
    static String lastInput;
    private static String HEX_CHARS = "0123456789ABCDEF";

    public static String stringToHex(String input) {
        lastInput = input;
        // Uses the platform default charset. Each byte becomes two uppercase digits plus a space,
        // so "AB" gives "41 42 ".
        byte[] buf = input.getBytes();
        StringBuilder sb = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            sb.append(HEX_CHARS.charAt((buf[i] & 0xF0) >> 4));
            sb.append(HEX_CHARS.charAt((buf[i] & 0x0F) >> 0) + " ");
        }
        return sb.toString();
    }


    public static String hexToString(String str) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(str.length() / 2);
        // Reads unspaced pairs of uppercase digits: "4142" gives "AB". With odd-length input the
        // last character has no partner, and charAt(i + 1) throws.
        for (int i = 0; i < str.length(); i += 2) {
            int temp = (HEX_CHARS.indexOf(str.charAt(i)) << 4) | HEX_CHARS.indexOf(str.charAt(i + 1));
            outStream.write(temp);
        }
        return new String(outStream.toByteArray());
    }


    /**
     * 去除特殊字符
     */
    public static String stripPunctuation(String s) throws PatternSyntaxException {
        // Removes ASCII and full-width punctuation listed in the character class, then trims.
        // Characters not listed, such as the ASCII hyphen and underscore, are kept.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        String str = m.replaceAll("").trim();
        return str;
    }


    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        // at most the first 20 bytes
        int count = Math.min(src.length, 20);
        for (int i = 0; i < count; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
                System.out.println(stringBuilder);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Copies the first length bytes as unsigned ints. If length is greater than values.length, it
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] bytesToIntArray(byte[] values, int length) {
        int[] buffer = new int[length];
        for (int i = 0; i < length; i++) {
            buffer[i] = values[i] & 0xFF;
        }
        return buffer;
    }

    /**
     * 奇数位添加空格的方法
     */
    public static String spaceAlternateChars(String str) {


        String spaces = "";

        // Adds a space after each odd-index character, so "4142" gives "41 42 ". Even-length input
        // ends with a space.
        for (int i = 0; i < str.length(); i++) {

            if (i % 2 == 0) {

                String t = "" + str.charAt(i);
                spaces = spaces + t;
                System.out.println(t);

            } else {
                spaces = spaces + str.charAt(i) + " ";
            }
        }
        return spaces;

    }

    public static String bytesToHexSpaced(byte[] arrB, int len) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            int intTmp = arrB[i];

            // One addition of 256 maps -128..-1 to 128..255, so -1 becomes 255 and gives "ff ".
            while (intTmp < 0) {// 负数转换为正数
                intTmp = intTmp + 256;
            }
            String str = "";
            str = Integer.toHexString(intTmp);
            if (str.length() == 1) {

                str = "0" + str;
            }
            stringBuffer.append(str).append(" ");
        }

        return stringBuffer.toString();

    }

    /**
     * 将字符数据转换问十六进制带空格格式的方法 eg,str:abc,转出:61 62 63
     */


    public static String stringToHexSpaced(String str) {
        String asic = "";
        for (int i = 0; i < str.length(); i++) {
            // Works on UTF-16 char values, so a char above 0xFF gives three or four digits instead
            // of two.
            int ch = (int) str.charAt(i);
            String strHex = Integer.toHexString(ch);
            if (strHex.length() == 1) {
                strHex = "0" + strHex;
            }
            asic += strHex + " ";
        }
        return asic;
    }
}
