/*
 * Sends requests through one shared OkHttpClient and delivers each outcome to an optional
 * ResponseCallback on the main thread. post, send, sendRequest and both request methods build a
 * JSON POST, and upload builds a multipart POST; both go through execute, while download streams
 * the body into a file. Each call posts OnStart first, then either OnEnd, OnSucess and onFinish,
 * or OnEnd, OnFail and onFinish. Because all of these go through the same main-thread queue, they
 * arrive in that order. With a null callback the request still runs and failures are still logged.
 */
package com.lorletor.core.common.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorletor.core.common.downloadProgress.ProgressCallback;
import com.lorletor.core.common.downloadProgress.ProgressResponseBody;
import com.lorletor.core.common.util.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求: 以 JSON 文本 POST 到服务器, 应答 {"flag", "desc", "result"} 在主线程交给回调的
 * OnSucess(result, flag, desc); 连接失败、超时、HTTP 状态不是 200 或应答无法解析时回调 OnFail("4", 信息).
 */
public class HttpRequest {

    /** 默认请求方式 */
    public static final int DEFAULT_MODE = 0;

    /**
     * The charset parameter makes RequestBody.create encode the string body as UTF-8.
     */
    private static final MediaType    JSON        = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType    OCTET       = MediaType.parse("application/octet-stream");
    /** 网络错误码与提示 */
    private static final String       NET_ERROR_CODE = "4";
    private static final String       NET_ERROR   = "网络请求失败，请稍后重试。";
    /**
     * One client is shared by all instances so connections can be pooled. The static block sets
     * its timeouts once, and they apply to every call, including downloads.
     */
    private static final OkHttpClient client      = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks run on the UI thread even though OkHttp answers on
     * its own worker threads.
     */
    private static final Handler      mainHandler = new Handler(Looper.getMainLooper());

    static {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * May be null; every notifying method checks this before posting.
     */
    private final ResponseCallback callback;

    public HttpRequest() {
        this(null);
    }

    public HttpRequest(ResponseCallback callback) {
        this.callback = callback;
    }

    public void post(String url, String body) {
        request(url, body, DEFAULT_MODE);
    }

    public void send(String url, String body) {
        request(url, body, DEFAULT_MODE);
    }

    public void sendRequest(String url, String body) {
        request(url, body, DEFAULT_MODE);
    }

    public void request(String url, String body) {
        request(url, body, DEFAULT_MODE);
    }

    /**
     * @param mode 请求方式, 只有 {@link #DEFAULT_MODE}
     */
    public void request(String url, String body, int mode) {
        // A null body is sent as an empty JSON text. The mode value does not change the request
        // that is built.
        execute(new Request.Builder().url(url).post(RequestBody.create(JSON, body == null ? "" : body)).build(), false);
    }

    /**
     * 以 multipart 表单上传文件 (字段 file), 应答原文作为 OnSucess 的第一个参数, 其 type 作为第二个参数
     */
    public void upload(String url, File file) {
        // A single form part named file, with the file's own name as filename. The file is read
        // when OkHttp writes the body, so it must still exist at that point.
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file))
                .build();
        execute(new Request.Builder().url(url).post(body).build(), true);
    }

    public void uploadFile(String url, File file) {
        upload(url, file);
    }

    /**
     * 下载文件到目录 dirPath 下 (文件名取自地址), 进度交给 progress, 完成后 OnSucess(文件路径, "SUCCESS", "")
     */
    public void download(String url, String dirPath, final ProgressCallback progress) {
        // The last path segment names the file; for example, a path ending in /a/b.apk gives b.apk
        // even if a query follows. An empty segment falls back to "download", and an existing file
        // with that name is overwritten.
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(dirPath, TextUtils.isEmpty(name) ? "download" : name);
        // OnStart is posted before the call is enqueued, so it is always ahead of the result in
        // the main queue.
        start();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail(e.toString());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.code() != 200) {
                        // The body is closed to release the connection before the failure is
                        // reported.
                        response.body().close();
                        fail("HTTP " + response.code());
                        return;
                    }
                    file.getParentFile().mkdirs();
                    // Wrapping the body reports progress to the listener as the copy loop reads
                    // bytes.
                    InputStream in = new ProgressResponseBody(response.body(), progress).byteStream();
                    try {
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // The result argument is the absolute path and the flag is "SUCCESS". If the
                    // copy fails partway, the partly written file is left in place and OnFail is
                    // reported.
                    succeed(file.getAbsolutePath(), "SUCCESS", "");
                } catch (IOException e) {
                    fail(e.toString());
                }
            }
        });
    }

    /**
     * upload selects how the JSON answer is mapped to OnSucess's arguments.
     */
    private void execute(Request request, final boolean upload) {
        start();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail(e.toString());
            }

            @Override
            public void onResponse(Response response) {
                String text;
                try {
                    if (response.code() != 200) {
                        response.body().close();
                        fail("HTTP " + response.code());
                        return;
                    }
                    // string() reads the whole body and closes it; a read error is reported as a
                    // failure.
                    text = response.body().string();
                } catch (IOException e) {
                    fail(e.toString());
                    return;
                }
                try {
                    // Text that is not a JSON object, such as an array or an HTML error page,
                    // throws JSONException and ends in OnFail.
                    JSONObject json = new JSONObject(text);
                    if (upload) {
                        // Uploads pass the whole response text as result, type as flag, and an
                        // empty desc.
                        succeed(text, json.optString("type"), "");
                    } else {
                        // A missing flag or desc is read as "".
                        succeed(resultText(json.opt("result")), json.optString("flag"), json.optString("desc"));
                    }
                } catch (JSONException e) {
                    fail(e.toString());
                }
            }
        });
    }

    /** 结果为对象或数组时取其 JSON 文本, 为字符串时取其值, 没有时为 "" */
    private static String resultText(Object result) {
        // A missing result and JSON null both give "". Numbers and booleans become their text, so
        // 3 gives "3".
        if (result == null || result == JSONObject.NULL) {
            return "";
        }
        if (result instanceof JSONObject || result instanceof JSONArray) {
            return result.toString();
        }
        return String.valueOf(result);
    }

    private void start() {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.OnStart();
                }
            });
        }
    }

    private void succeed(final String result, final String flag, final String desc) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // OnEnd always comes before OnSucess, and onFinish comes last.
                    callback.OnEnd();
                    callback.OnSucess(result, flag, desc);
                    callback.onFinish();
                }
            });
        }
    }

    private void fail(String detail) {
        // The detail is only logged. The callback always receives code "4" and the fixed message
        // instead.
        Logger.error("HttpRequest", detail);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.OnEnd();
                    callback.OnFail(NET_ERROR_CODE, NET_ERROR);
                    callback.onFinish();
                }
            });
        }
    }
}
