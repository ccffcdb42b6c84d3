/*
 * Finds the app cache directory through AppConfig.appContext and appends UTF-8 lines to files
 * there. appContext must be set before the first call.
 */
package com.lorletor.user.common.util;

import com.lorletor.user.common.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存文件读写
 */
public class FileUtils {

    /**
     * 应用私有的缓存目录
     */
    public static String getCacheDirPath() {
        return AppConfig.appContext.getCacheDir().getAbsolutePath();
    }

    /**
     * 在缓存目录下的文件末尾追加一行文本
     */
    public static void writeToFile(String fileName, String content) {
        try {
            // true opens in append mode and creates the file if it is missing; IO errors are
            // printed, not thrown.
            FileOutputStream out = new FileOutputStream(new File(getCacheDirPath(), fileName), true);
            out.write((content + "\n").getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
