/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here): sends each request it is given over OkHttp (served) and tells the request's listeners on
 * the main thread: the body of a 2xx answer, or a VolleyError for any other status or a network
 * failure. A cancelled request tells nobody.
 */
package com.pingan.bank.libs.volley;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RequestQueue {

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    private final OkHttpClient client;
    private final String userAgent;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Request> pending = Collections.synchronizedSet(new HashSet<Request>());

    public RequestQueue(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    public Request add(final Request request) {
        com.squareup.okhttp.Request.Builder http = new com.squareup.okhttp.Request.Builder().url(request.url).tag(this);
        try {
            if (userAgent != null) {
                http.header("User-Agent", userAgent);
            }
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                if (h.getValue() != null) {
                    http.header(h.getKey(), h.getValue());
                }
            }
            // Any method other than 0 goes out here as a form POST, unlike Volley, where 2 is PUT
            // and 3 is DELETE and each is sent as its own method.
            if (request.method == 0) {
                http.get();
            } else {
                http.post(RequestBody.create(FORM, form(request.getParams())));
            }
        } catch (AuthFailureError | UnsupportedEncodingException e) {
            finish(request, null, new VolleyError(e.getMessage(), e));
            return request;
        }
        pending.add(request);
        // The call runs once on OkHttp's pool, without the response cache and retry policy that
        // Volley's own queue applies to a request.
        client.newCall(http.build()).enqueue(new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request r, IOException e) {
                finish(request, null, new VolleyError(e.getMessage(), e));
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    finish(request, body, null);
                } else {
                    finish(request, null, new VolleyError("HTTP " + response.code(), null));
                }
            }
        });
        return request;
    }

    /** Cancels every request still under way. */
    public void cancelAll() {
        for (Request r : new ArrayList<>(pending)) {
            r.canceled = true;
        }
        pending.clear();
        client.cancel(this);
    }

    private void finish(final Request request, final String body, final VolleyError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                pending.remove(request);
                if (request.canceled) {
                    return;
                }
                if (error == null) {
                    request.deliverResponse(body);
                } else {
                    request.deliverError(error);
                }
            }
        });
    }

    private static String form(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() == null) {
                continue;
            }
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
