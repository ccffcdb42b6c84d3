/*
 * Sends batches of collected events to the configured service over HTTP and reports the outcome to
 * callbacks. upload stamps each event with the current time, serialises the list with Gson into
 * the user-defined parameter object, and encrypts that JSON through the cipher. It then posts the
 * result wrapped as {"param": ...}. The single shared instance captures the service address when
 * it is first created. SubmitCallback decrypts the reply's return_msg and treats a business_code
 * of "SUCCESS" as success, notifying both the uploader-wide listener and the per-call callback.
 */
package com.talbetix.datacollector.upload;

import com.google.gson.Gson;
import com.talbetix.datacollector.ExceptionPrinter;
import com.talbetix.datacollector.base.CollectSetting;
import com.talbetix.datacollector.bean.EventDao;
import com.talbetix.datacollector.crypto.CryptoStrategy;
import com.talbetix.datacollector.crypto.DesCrypto;
import com.talbetix.datacollector.util.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {

    private final String tag = getClass().getSimpleName();
    private static EventUploader instance;
    private OkHttpClient client;
    private String serviceAddress;
    private CryptoStrategy cipher;
    private UploadCallback listener;

    /**
     * These 60-second timeouts are replaced by CollectSetting's socket timeout at the start of
     * each upload. The address is read only here, so changing it in CollectSetting afterwards does
     * not reach this instance.
     */
    private EventUploader() {
        client = new OkHttpClient();
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        if (CollectSetting.getInstance().getServiceAddress() != null && !"".equals(CollectSetting.getInstance().getServiceAddress())) {
            serviceAddress = CollectSetting.getInstance().getServiceAddress();
        } else {
            new ExceptionPrinter(new NullPointerException("the service address is null or empty , please check your service address"));
        }
        cipher = new DesCrypto("CHANGEME", "DES");
    }

    public static EventUploader getInstance() {
        if (instance == null)
            instance = new EventUploader();
        return instance;
    }

    /**
     * When the list is null or empty, buildParams yields null, so nothing is sent and no callback
     * is called. The request is enqueued, so the callbacks run later on OkHttp's worker thread
     * rather than on the caller's thread.
     */
    public void upload(List<EventDao> eventDao, UploadCallback callback) {
        client.setConnectTimeout(CollectSetting.getSocketTimeOut(), TimeUnit.SECONDS);
        client.setReadTimeout(CollectSetting.getSocketTimeOut(), TimeUnit.SECONDS);
        client.setWriteTimeout(CollectSetting.getSocketTimeOut(), TimeUnit.SECONDS);
        if (serviceAddress != null && !"".equals(serviceAddress)) {
            JSONObject params = buildParams(eventDao);
            if (params != null) {
                Logger.info(tag, "params:" + params.toString());
                // The whole parameter object, user-defined keys included, is encrypted into one
                // string. The server receives only that string, under "param".
                String encrypt = cipher.encrypt(params.toString());
                JSONObject body = new JSONObject();
                try {
                    body.put("param", encrypt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is JSON text but is sent with a text/plain type.
                MediaType JSON = MediaType.parse("text/plain; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, body.toString());
                Request request = new Request.Builder().url(serviceAddress).post(requestBody).build();
                client.newCall(request).enqueue(new SubmitCallback(eventDao, callback));
            }
        } else {
            new ExceptionPrinter(new NullPointerException("the service address is null or empty , please check your service address"));
        }
    }

    /**
     * Mutates the passed events by setting each one's submit time. It then parses the Gson output
     * into a JSONArray so it can be nested in an org.json object. When user-defined params exist,
     * that shared object itself receives the "actionValues" key, which stays in CollectSetting
     * after the call. Returns null for empty input or if parsing the Gson output throws.
     */
    private JSONObject buildParams(List<EventDao> dao) {
        if (dao == null || dao.size() == 0)
            return null;
        for (int i = 0; i < dao.size(); i++) {
            dao.get(i).setSubmitTime(System.currentTimeMillis());
        }
        String json = new Gson().toJson(dao);
        JSONObject params = null;
        try {
            JSONArray array = new JSONArray(json);
            if (CollectSetting.getInstance().getUserDefinedParams() != null) {
                params = CollectSetting.getInstance().getUserDefinedParams();
            } else {
                params = new JSONObject();
            }
            params.put("actionValues", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    /**
     * Keeps the batch, so whichever outcome arrives reports the same list that was sent.
     */
    public class SubmitCallback implements Callback {
        List<EventDao> daos;
        UploadCallback callback;

        public SubmitCallback(List<EventDao> daos, UploadCallback callback) {
            this.daos = daos;
            this.callback = callback;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            e.printStackTrace();
            submitFailed();
        }

        /**
         * Notifies the shared listener first, then the per-call callback; either may be null.
         */
        private void submitFailed() {
            if (listener != null)
                listener.onSubmitFailure(daos);
            if (callback != null)
                callback.onSubmitFailure(daos);
        }

        @Override
        public void onResponse(Response response) {
            // Any exception while reading, parsing or decrypting the reply counts as a failure. A
            // reply without return_msg passes an empty string to decrypt.
            try {
                String result = response.body().string();
                JSONObject object = new JSONObject(result);
                Logger.info(tag, "return:" + result);
                String return_msg = object.optString("return_msg");
                String decrypt = cipher.decrypt(return_msg);
                Logger.info(tag, "result:" + decrypt);
                JSONObject resultObject = new JSONObject(decrypt);
                String success = resultObject.optString("business_code");
                // Success reaches the listener before the callback, the same order used for
                // failures.
                if ("SUCCESS".equals(success) && listener != null)
                    listener.onSubmitSuccess(daos);
                if ("SUCCESS".equals(success) && callback != null)
                    callback.onSubmitSuccess(daos);
                if (!"SUCCESS".equals(success))
                    submitFailed();
            } catch (Exception e) {
                e.printStackTrace();
                submitFailed();
            }
        }
    }
}
