package com.ixrelor.imkit.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.log.klog.FileLog;

/**
 * IM日志: d/e/i 输出到 logcat(init 打开调试时), save() 再追加到外部存储根目录的
 * IMKitLog_应用名(包名末段).txt, 即 LogUploader 上传的文件
 */
public class TLog {

    private static boolean debug = true;
    private static String tag = "imkit";
    private static String fileName;

    private final String type;
    private final String msg;

    private TLog(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public static void init(boolean isDebug, String logTag) {
        debug = isDebug;
        tag = logTag;
    }

    public static TLog d(String msg) {
        if (debug) Log.d(tag, msg);
        return new TLog("D", msg);
    }

    public static TLog i(String msg) {
        if (debug) Log.i(tag, msg);
        return new TLog("I", msg);
    }

    public static TLog e(String msg) {
        if (debug) Log.e(tag, msg);
        return new TLog("E", msg);
    }

    public static void json(String json) {
        if (debug) Log.d(tag, json);
    }

    public void save() {
        save(false);
    }

    /**
     * @param isNewLine 是否在这条日志前空一行
     */
    public void save(boolean isNewLine) {
        FileLog.printFile(tag, Environment.getExternalStorageDirectory(), getFileName(), type, msg, isNewLine);
    }

    private static String getFileName() {
        if (fileName == null) {
            Context context = IMKitApplication.getContext();
            String[] pkg = context.getPackageName().split("\\.");
            fileName = "IMKitLog_" + context.getApplicationInfo().loadLabel(context.getPackageManager())
                    + "(" + pkg[pkg.length - 1] + ").txt";
        }
        return fileName;
    }
}
