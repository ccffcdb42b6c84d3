/*
 * Encodes strings in a percent style where chars below 256 become %XX and wider chars become
 * %uXXXX, and decodes that same style back.
 */
package com.pingan.bank.apps.epay.util;

/**
 * URL编码
 *
 */
public class UrlCodec {

    /**
     * URL编码
     *
     * @param src
     * @return
     */
    public static String urlEncode(String src) {
        StringBuffer rs = new StringBuffer();
        rs.ensureCapacity(src.length() * 6);
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // Digits and cased letters as Character classifies them, such as é, pass through
            // unchanged; CJK characters have no case, so they are escaped.
            if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)) {
                rs.append(c);
            } else {
                // Below 256 a char gets two lower-case hex digits, so a space (32) becomes %20 and
                // a tab (9) becomes %09. Wider chars get four, so 中 (0x4e2d) becomes %u4e2d and
                // U+0100 becomes %u0100.
                if (c < 256) {
                    rs.append("%");
                    if (c < 16)
                        rs.append("0");
                    rs.append(Integer.toString(c, 16));
                } else {
                    rs.append("%u");
                    if (c < 4096)
                        rs.append("0");
                    rs.append(Integer.toString(c, 16));
                }
            }
        }
        return rs.toString();
    }

    /**
     * URL解码
     *
     * @param src
     * @return
     */
    public static String urlDecode(String src) {
        // Text between escapes is copied unchanged, and each % found is handled at the position
        // where the scan stops.
        if (src == null)
            return null;
        int i = 0;
        StringBuffer rs = new StringBuffer();
        rs.ensureCapacity(src.length());
        while (i < src.length()) {
            int j = src.indexOf("%", i);
            if (j == i) {// % is first char
                // %u reads four hex digits as one char and %XX reads two. A % followed by a space
                // or semicolon is kept as a literal %. A % too close to the end throws
                // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
                if (src.charAt(j + 1) == 'u') {
                    rs.append((char) Integer.parseInt(src.substring(j + 2,
                            j + 6), 16));
                    i = j + 6;
                } else {
                    if (src.charAt(j + 1) == ' ' || src.charAt(j + 1) == ';') {
                        rs.append(src.substring(j, j + 1));
                        i = j + 1;
                    } else {
                        rs.append((char) Integer.parseInt(src.substring(j + 1,
                                j + 3), 16));
                        i = j + 3;
                    }
                }
            } else if (j == -1) {// % not found
                rs.append(src.substring(i));
                i = src.length();
            } else {// % is middle
                rs.append(src.substring(i, j));
                i = j;
            }
        }
        return rs.toString();
    }

}
