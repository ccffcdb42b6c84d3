package com.ixrelor.imkit.network;

import android.os.Handler;
import android.os.Looper;

import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * IM的HTTP请求: 参数以JSON请求体发出, 应答文本在主线程交给 listener.onResponse(应答, taskId, false).
 * 网络不通或HTTP状态不是2xx时交给 listener 的是 {"code":-1,"message":原因}(不是成功). listener 可为null, isDisable() 为true时不回调.
 */
public class MTServerTalker {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static MTServerTalker instance;

    private OkHttpClient client = new OkHttpClient();
    private Handler handler = new Handler(Looper.getMainLooper());

    private MTServerTalker() {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static synchronized MTServerTalker getInstance() {
        if (instance == null) {
            instance = new MTServerTalker();
        }
        return instance;
    }

    /**
     * @param useCache 不使用缓存, 应答总是来自网络
     */
    public void executeHttpMethod(final OnResponseListener listener, final String taskId, String url, String method,
                                  MTHttpParameters params, boolean useCache) {
        String body = params.toJson();
        TLog.d(method + " " + url + " " + body);
        Request request = new Request.Builder().url(url).method(method, RequestBody.create(JSON_TYPE, body)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(listener, error(String.valueOf(e)), taskId);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                deliver(listener, response.isSuccessful() ? body : error("HTTP " + response.code()), taskId);
            }
        });
    }

    private static String error(String message) {
        Map<String, Object> error = new HashMap<String, Object>();
        error.put("code", -1);
        error.put("message", message);
        return TTJSONUtil.convertObjToJson(error);
    }

    private void deliver(final OnResponseListener listener, final String response, final String taskId) {
        TLog.d(taskId + " " + response);
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listener.isDisable()) {
                    listener.onResponse(response, taskId, false);
                }
            }
        });
    }
}
