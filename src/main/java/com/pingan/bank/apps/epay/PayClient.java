/*
 * PayClient sets up the ePay SDK for one host Activity and launches the payment screen. The
 * constructor records the debug flag, app key, package name and upper-cased app signature, and
 * initialises the networking layer. It then checks the installed APK against a manifest held in
 * the assets, and throws if a listed entry is missing or its CRC or MD5 does not match.
 * requestPayment copies and validates the caller's map and packs it with the same identity values
 * into a SerializableData. It then starts PayActivity for a result and reports each step through
 * PayCallback, so it depends on fields the constructor has already filled.
 */
package com.pingan.bank.apps.epay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.pingan.bank.apps.epay.model.FileCRC;
import com.pingan.bank.apps.epay.model.FileEntry;
import com.pingan.bank.apps.epay.model.SerializableData;
import com.pingan.bank.apps.epay.util.Md5Utils;
import com.pingan.bank.apps.epay.util.RequestSigner;
import com.pingan.bank.apps.epay.util.SignHelper;
import com.pingan.bank.apps.epay.util.UrlCodec;
import com.pingan.bank.libs.net.PAVolley;
import com.pingan.bank.libs.net.http.ErrorMessageHelper;
import com.pingan.bank.libs.volley.AuthFailureError;
import com.pingan.bank.libs.volley.Response;
import com.pingan.bank.libs.volley.VolleyError;
import com.pingan.bank.libs.volley.VolleyLog;
import com.pingan.bank.libs.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class PayClient {

    /**
     * Passed to PAVolley.init as the client's version string; its version part matches the one
     * logged by the constructor.
     */
    private static final String sdkVersion = "PingAn_Bank_ANDROID EPAY/2/2.0";

    private String packageName;
    private String appKey;
    private String signature;
    private Activity activity;
    /**
     * Static, so the most recently constructed PayClient decides the flag for every instance, and
     * through it AppConfig.DEBUG_MODE and VolleyLog.DEBUG.
     */
    private static boolean debugMode = false;

    static boolean getDebugMode() {
        return debugMode;
    }

    static void setDebugMode(boolean debugMode) {
        PayClient.debugMode = debugMode;
    }

    /**
     * Throws IllegalArgumentException on a null Activity or an empty appKey before any field is
     * set, though the debug flag and version log are already applied. A failed integrity check
     * ends construction with an unchecked exception, so no client object is returned.
     */
    public PayClient(final Activity context, final String appKey, boolean debugMode) {
        setDebugMode(debugMode);
        Log.i("ePay", "PingAn Bank ePay -> Version: 2/2.0");
        if (context == null) {
            throw new IllegalArgumentException("ePay: Context is Null!");
        } else if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("ePay: appKey is Null!");
        }
        AppConfig.DEBUG_MODE = getDebugMode();
        this.activity = context;
        this.appKey = appKey;
        this.packageName = context.getPackageName();
        // The signature is upper-cased so the header, extras and SerializableData all carry the
        // same case; a null from SignHelper makes toUpperCase throw NullPointerException here.
        this.signature = SignHelper.getSignature(context, packageName).toUpperCase();
        PAVolley.init(context, sdkVersion, AppConfig.DEBUG_MODE);
        VolleyLog.DEBUG = AppConfig.DEBUG_MODE;
        // sourceDir is the path of the installed APK, which is opened as a zip archive so each
        // stored entry's CRC-32 can be read without unpacking it.
        String save = context.getApplicationInfo().sourceDir;
        List<FileEntry> fileEntries = new ArrayList<>();
        try {
            ZipFile zipFile = new ZipFile(new File(save));
            Enumeration en = zipFile.entries();
            while (en.hasMoreElements()) {
                ZipEntry Entry = (ZipEntry) en.nextElement();
                // Directory entries carry no content, so only file entries are collected.
                if (Entry.isDirectory())
                    continue;
                // Per-entry logging happens only in debug mode and only when the signature equals
                // this fixed value, compared without regard to case.
                if (debugMode && "d3514f6981ae99de5f14d2c9ba2fb4b9".equalsIgnoreCase(signature)) {
                    Log.d("Zip", "--1-->" + "crc" + Entry.getCrc() + " name->" + Entry.getName());
                }
                FileEntry entry = new FileEntry();
                entry.setCrc(Entry.getCrc());
                entry.setName(Entry.getName());
                fileEntries.add(entry);
            }
            zipFile.close();
        } catch (IOException e) {

        }
        // Indexing by entry name lets each manifest entry be found directly; with duplicate names
        // the later entry wins. If the archive could not be read, the map stays empty and the
        // first manifest entry fails as missing, while an empty manifest list passes.
        HashMap<String, FileEntry> map = new HashMap<String, FileEntry>();
        for (FileEntry entry : fileEntries) {
            map.put(entry.getName(), entry);
        }
        try {
            // The asset named "file" is read whole, Base64-decoded and parsed as JSON.
            // A null result or a null file list throws NullPointerException, the same as a read
            // failure.
            InputStream inputStream = context.getResources().getAssets().open("file");
            int count = 0;
            byte datas[] = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((count = inputStream.read(datas)) != -1) {
                out.write(datas, 0, count);
            }
            byte[] date = out.toByteArray();
            out.close();
            inputStream.close();
            String src = new String(date);
            // Flag 0 is Base64.DEFAULT; both the raw bytes and the decoded bytes are turned into
            // strings with the platform default charset.
            byte[] crcTmp = Base64.decode(src, 0);
            String crc = new String(crcTmp);
            Gson gson = new Gson();
            FileCRC crcentity = gson.fromJson(crc, FileCRC.class);
            if (crcentity == null || crcentity.getFiles() == null) {
                throw new NullPointerException("!!!CRC校验失败--未识别信息!!!");
            }
            // Every manifest entry must name a file found in the APK. An entry with an id is
            // checked by the MD5 of a raw resource; an entry without one is checked by its zip
            // CRC.
            for (FileEntry entry : crcentity.getFiles()) {
                if (TextUtils.isEmpty(entry.getName()) || !map.containsKey(entry.getName())) {
                    throw new RuntimeException("!!!CRC校验失败--缺失文件 " + entry.getName() + "!!!");
                }
                FileEntry local = map.get(entry.getName());
                if (!TextUtils.isEmpty(entry.getId())) {
                    // The resource is found by using the entry's id as its name and its type as
                    // the resource type in this package. The local MD5 is lower-cased, and the
                    // check passes when the expected md5 contains it, so the manifest value may
                    // hold more text around the hash.
                    String localmd5 = Md5Utils.getMd5(context.getResources().openRawResource(context.getResources().getIdentifier(entry.getId(), entry.getType(), context.getPackageName()))).toLowerCase();
                    if (TextUtils.isEmpty(entry.getMd5()) || !entry.getMd5().toLowerCase().contains(localmd5)) {
                        throw new RuntimeException("!!!MD5校验失败--文件校验失败 " + entry.getName() + "!!!");
                    }
                } else if (local == null || entry.getCrc() != local.getCrc()) {
                    throw new RuntimeException("!!!CRC校验失败--文件校验失败 " + entry.getName() + "!!!");
                }
            }
        } catch (IOException e) {
            // Any IOException while reading the asset becomes a NullPointerException, so every
            // manifest failure reaches the caller as an unchecked exception.
            throw new NullPointerException("!!!CRC校验失败--未读取信息!!!");
        }
    }

    /**
     * The input map is copied first, so later changes by the caller do not alter what is sent.
     * orderSign, order, ReturnUrl, NotifyUrl and SNO are checked in that order, and the first one
     * that is missing or blank after trim is reported once through onError, with an immediate
     * return. A null input map, or a null value under a present key, throws NullPointerException
     * instead.
     */
    public void requestPayment(final PayCallback callback, HashMap<String, String> input) {// 支付入口函数
        final SerializableData volleyData = new SerializableData();
        Iterator iterator = input.entrySet().iterator();
        HashMap<String, String> data = new HashMap<String, String>();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            data.put(entry.getKey(), entry.getValue());
        }
        if (data.containsKey("orderSign")) {// 检测数据必填
            if (TextUtils.isEmpty(data.get("orderSign").toString().trim())) {
                if (callback != null) {
                    callback.onError("订单信息为空，不能处理该请求");
                }
                return;
            }
        } else {
            if (callback != null) {
                callback.onError("未包含订单信息，不能处理该请求");
            }
            return;
        }
        if (data.containsKey("order")) {
            if (TextUtils.isEmpty(data.get("order").toString().trim())) {
                if (callback != null) {
                    callback.onError("订单信息为空，不能处理该请求");
                }
                return;
            }
        } else {
            if (callback != null) {
                callback.onError("未包含订单信息，不能处理该请求");
            }
            return;
        }
        if (data.containsKey("ReturnUrl")) {
            if (TextUtils.isEmpty(data.get("ReturnUrl").toString().trim())) {
                if (callback != null) {
                    callback.onError("ReturnUrl为空，不能处理该请求");
                }
                return;
            }
        } else {
            if (callback != null) {
                callback.onError("未包含returnurl，不能处理该请求");
            }
            return;
        }
        if (data.containsKey("NotifyUrl")) {
            if (TextUtils.isEmpty(data.get("NotifyUrl").toString().trim())) {
                if (callback != null) {
                    callback.onError("NotifyUrl为空，不能处理该请求");
                }
                return;
            }
        } else {
            if (callback != null) {
                callback.onError("未包含NotifyUrl，不能处理该请求");
            }
            return;
        }
        if (data.containsKey("SNO")) {
            if (TextUtils.isEmpty(data.get("SNO").toString().trim())) {
                if (callback != null) {
                    callback.onError("商户ID为空，不能处理该请求");
                }
                return;
            }
        } else {
            if (callback != null) {
                callback.onError("未包含商户ID，不能处理该请求");
            }
            return;
        }
        // volleyData carries the validated map together with the package name, signature and app
        // key; the Intent also receives these three values as separate extras.
        volleyData.setMapData(data);
        volleyData.setSource(packageName);
        volleyData.setSign(signature);
        volleyData.setAppKey(appKey);
        // The request is built but never queued; the payment activity is started directly below.
        new StringRequest(1, AppConfig.KH0007_URL, new Response.Listener<String>() {

            // The body is URL-decoded and &quot; is turned back into quotes before parsing. A
            // status other than "01" reports only when errorMsg is present. A missing status
            // counts as success.
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response: %s", response);
                String urlDecoder = UrlCodec.urlDecode(response);
                VolleyLog.v("Response: %s", urlDecoder);
                String jsonData = urlDecoder.replaceAll("&quot;", "\"");
                PAVolley.syncCookies(activity);
                VolleyLog.v("Response: %s", jsonData);
                if (callback != null) {
                    callback.onResponse();
                }
                try {
                    JSONObject json = new JSONObject(jsonData);
                    if (json.has("status") && !"01".equalsIgnoreCase(json.get("status").toString())) {
                        if (json.has("errorMsg") && callback != null) {
                            callback.onError(json.get("errorMsg").toString());
                        }
                    } else {
                        if (callback != null) {
                            callback.onReady();
                        }
                        // Launches PayActivity with the same extras and request code as the direct
                        // path below.
                        Intent intent = new Intent(activity, PayActivity.class);
                        intent.putExtra("data", volleyData);
                        intent.putExtra("source", packageName);
                        intent.putExtra("sign", signature);
                        intent.putExtra("appkey", appKey);
                        intent.putExtra("type", 512);
                        activity.startActivityForResult(intent, 256);
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError("启动异常");
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(ErrorMessageHelper.getErrorMessage(error, activity));
                }
            }

        }) {

            // RequestSigner.sign runs after the three identity headers are added to the base
            // headers, so all of them are in the map it receives.
            @Override
            protected Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers.put("banderId", packageName);
                headers.put("masterId", appKey);
                headers.put("appSign", signature);
                RequestSigner.sign(headers);
                return headers;
            }

        };
        // On this path the callback order is onStart, then the activity launch, then onReady;
        // onResponse is not called from here.
        if (callback != null) {
            callback.onStart();
        }
        // The host Activity receives the result in onActivityResult under request code 256; type
        // is sent to PayActivity fixed at 512.
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("data", volleyData);
        intent.putExtra("source", packageName);
        intent.putExtra("sign", signature);
        intent.putExtra("appkey", appKey);
        intent.putExtra("type", 512);
        activity.startActivityForResult(intent, 256);
        if (callback != null) {
            callback.onReady();
        }
    }
}
