/*
 * Uploads a local chat log file to the server at most once every seven days, and only while a user
 * id is stored. upload first checks shouldUpload, then builds the file name from the app label and
 * the last package segment. If that file exists, it hands the work to TaskExecutor, which sends
 * the file as a single multipart/form-data part. The upload time is saved under KEY_UPLOAD_TIME
 * only when the whole exchange finishes without an exception, so any failed attempt is tried again
 * on the next call to upload.
 */
package com.lorletor.user.msgcenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lorletor.core.common.net.TaskExecutor;
import com.lorletor.user.common.util.ApiConfig;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.util.IMUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogUploader {

    /**
     * Stores the epoch millis of the last upload that succeeded; shouldUpload treats -1 as never
     * uploaded.
     */
    private static final String KEY_UPLOAD_TIME = "key_upload_time";
    /**
     * The user id is appended later, on the worker thread, at the moment of sending.
     */
    private static String uploadUrl = ApiConfig.serverScheme + ApiConfig.serverHost + "/uniqueComservice2/base.do?method=uploadAppLog&userId=";

    public static void upload() {
        Log.e("upload", "checkIsUpload");
        if (shouldUpload()) {
            Log.e("upload", "uplaod start");
            final File logFile = new File(Environment.getExternalStorageDirectory(), getLogFileName());
            if (logFile != null && logFile.exists()) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override public void run() {
                        String url = uploadUrl + IMUtil.getInstance().getUid();
                        Log.e("upload", url);
                        postLogFile(url, logFile);
                    }
                });
            }
        }
    }

    private static String getLogFileName() {
        String fileName = null;
        String appNameSuffix = getAppNameSuffix();
        if (appNameSuffix != null) {
            // Example: label "App" and package "a.b.demo" give suffix "App(demo)" and file
            // IMKitLog_App(demo).txt; if the package lookup fails, the name is IMKitLog.txt.
            fileName = "IMKitLog_" + appNameSuffix + ".txt";
        } else {
            fileName = "IMKitLog.txt";
        }
        return fileName;
    }

    private static String getAppNameSuffix() {
        String suffix = null;
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = IMKitApplication.getContext().getPackageManager();
            applicationInfo =
                    packageManager.getApplicationInfo(IMKitApplication.getContext()
                            .getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        if (applicationInfo != null) {
            suffix = (String) packageManager.getApplicationLabel(applicationInfo);
            if (!TextUtils.isEmpty(applicationInfo.packageName)) {
                // split takes a regex, so the dot is escaped to split on literal dots; the last
                // segment is used.
                String[] pkgname = applicationInfo.packageName.split("\\.");
                suffix += "(" + pkgname[pkgname.length - 1] + ")";
            }
        }
        return suffix;
    }

    private static boolean shouldUpload() {
        boolean should = false;
        String accid = IMUtil.getInstance().getStringValue("key_uid");
        if (!TextUtils.isEmpty(accid)) { // 要求日志上传必须是已经登录状态
            // 按日期每7天上传一次日志。检验是否过七天。
            long curr = System.currentTimeMillis();
            long last = IMUtil.getInstance().getLongValue(KEY_UPLOAD_TIME);
            if (last == -1) {
                // 还没有上传过日志，则上传。
                should = true;
            } else {
                // 7*24*3600*1000 = 604,800,000 ms, which fits in an int; the gap must be strictly
                // greater, so exactly seven days is not enough.
                if ((curr - last) > 7 * 24 * 3600 * 1000) {
                    // 7天之外，则上传。
                    should = true;
                }
            }
        }
        return should;
    }

    private static void postLogFile(String uploadUrl, File logFile) {
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        HttpURLConnection conn = null;
        DataOutputStream ds = null;
        DataInputStream fis = null;
        InputStream is = null;
        try {
            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Chunked streaming sends the body in 128 KB pieces without knowing its length up
            // front, so the whole file is not buffered in memory.
            conn.setChunkedStreamingMode(1024 * 128); // 以128KB块传输
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + boundary);
            ds = new DataOutputStream(conn.getOutputStream());
            // Body layout: a "--*****" line, the part headers, a blank line, the raw file bytes,
            // CRLF, then the closing "--*****--" line.
            ds.writeBytes(twoHyphens + boundary + end);
            // 起始
            String filePath = logFile.getPath();
            // The text after the last '/' is used as both the form field name and the filename.
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
            ds.writeBytes("Content-Disposition: form-data; name=\""
                    + filename + "\"; filename=\"" + filename + "\"" + end);

            ds.writeBytes("Content-Type: application/octet-stream" + end + end);
            // 写文件数据。
            fis = new DataInputStream(new FileInputStream(filePath));
            int bufferSize = 1024 * 8; // 8KB
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            fis.close();
            // 结束
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            // 读取响应内容
            is = conn.getInputStream();
            StringBuffer b = new StringBuffer();
            int ch;
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            Log.i("upload", b.toString());
            ds.close();
            is.close();
            Log.e("upload", "上传成功");
            // Reached only after the response has been read; any exception skips this line,
            // leaving the old time in place so the next call retries.
            IMUtil.getInstance().saveValue(KEY_UPLOAD_TIME, System.currentTimeMillis());
        } catch (Exception e) {
            Log.e("upload", "上传失败" + e.getMessage());
        } finally {
            // Streams already closed in the try are closed again here, which these streams allow;
            // this also covers exits through the catch.
            closeQuietly(fis);
            closeQuietly(ds);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Accepts null and swallows IOException, so cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
