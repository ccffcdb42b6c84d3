/*
 * Assembles the JSON body of a request. The constructor seeds params with common fields (channel,
 * platform code, app version, submit time, device data and, when a user is logged in, the user id
 * and phone number). Callers then add fields through the put overloads, which replace any existing
 * key, including those defaults. buildRequest logs the plain JSON, encodes it with ParamEncoder
 * and stores it under "param" in envelope, returning the envelope text; saveToFile writes the
 * unencoded params instead.
 */
package com.lorletor.user.common.util;

import android.text.TextUtils;

import com.lorletor.core.common.util.Logger;
import com.lorletor.core.common.util.ParamEncoder;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.model.UserInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动生成所需参数
 */
public class RequestParams {
    /**
     * 请求参数包装器
     */
    private JSONObject envelope = new JSONObject();
    private JSONObject params = new JSONObject();

    public RequestParams() {

        // One try covers every put, so an exception stops filling at that key and the later
        // defaults are missing.
        try {

            params.put("calltype", AppConfig.channelId);
            params.put("orgGroupCode", AppConfig.platformCode);//机构代码
            params.put("version", AppUtils.getVersionName());//版本号
            params.put("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // Concatenating with an empty string turns each device value into a string; a null
            // result becomes the text null.
            params.put("ip", DeviceInfo.getLocalIpAddress() + "");
            params.put("userMark", DeviceInfo.getDeviceId3() + "");
            params.put("phoneModel", DeviceInfo.getDeviceModel() + "");
            params.put("phoneSystem", DeviceInfo.getOsVersion() + "");
            params.put("isReport", "Y");

            // Both the user info and its user are null-checked, so a logged-out state simply omits
            // operatorUserId and phoneNum.
            UserInfo userInfo = UserInfoManager.getUserInfo();
            if (userInfo != null) {
                if (userInfo.user != null) {
                    params.put("operatorUserId", userInfo.user.userId + "");
                    if (!TextUtils.isEmpty(userInfo.user.mobile)) {
                        params.put("phoneNum", userInfo.user.mobile);//手机号码
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, int value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * org.json rejects NaN and infinite doubles with JSONException, which is printed and the key
     * is left unset.
     */
    public void put(String key, double value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONArray value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String buildRequest() {
        String requestStr = null;
        try {

            Logger.info("ParamsTool", "param = " + params.toString());

            // 对参数进行编码后放入包装器
            String param = ParamEncoder.encode(params.toString());
            // Putting "param" again on a later call replaces the earlier value, so the same object
            // can be rebuilt after more put calls.
            envelope.put("param", param);

            requestStr = envelope.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when logging, encoding or the put threw.
        return requestStr;
    }

    /**
     * 保存原始json数据到文件
     *
     * @param fileName 应用私有目录下的文件名
     */
    public void saveToFile(String fileName) {
        File sdFile = new File(AppUtils.getAppContext().getFilesDir()
                .getAbsolutePath(), fileName);
        BufferedWriter writer = null;
        try {
            // FileOutputStream without append truncates an existing file, so each call replaces
            // the previous contents; the text uses the default charset.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(sdFile)));
            writer.write(params.toString());
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
