/*
 * Static helpers that convert between bytes and text and append bytes to a file on external
 * storage. Logger.writeToFile combines toBytes and writeFile.
 */
package com.melsavia.android_melsavia_ble.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 字节、文本与文件工具
 */
public class ByteUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * UTF-8 文本，末尾补的 0 字节去掉
     */
    public static String toText(byte[] bytes) {
        int end = bytes.length;
        // Strips only trailing zeros. A zero inside the text is kept, and an all-zero array gives
        // an empty string.
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return new String(bytes, 0, end, UTF_8);
    }

    /**
     * 大写十六进制，字节间以空格分隔，例如 {0x21, 0xFF} 为 "21 FF"
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] toBytes(String text) {
        // Encodes as UTF-8, the same charset toText decodes with.
        return text.getBytes(UTF_8);
    }

    /**
     * 追加写入外部存储 dir 目录下的 name 文件，目录不存在时创建；失败时只打印异常
     */
    public static void writeFile(String dir, String name, byte[] data) {
        // Resolved under the external storage root. dir may contain nested folders, which mkdirs
        // creates in one call.
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.exists()) {
            // The result of mkdirs is not checked. If it fails, opening the file throws, and the
            // exception is caught below.
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // true selects append mode, so each call adds to the end rather than replacing the
            // file.
            out = new FileOutputStream(new File(folder, name), true);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out is still null when the open failed, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
