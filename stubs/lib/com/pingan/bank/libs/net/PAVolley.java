/*
 * Stand-in for the bank's network library's com.pingan.bank.libs.net.PAVolley (not served by any
 * registry here): the one request queue (over the served OkHttp), sending the user agent given to
 * init and keeping the server's cookies, which syncCookies hands to the web views and clearCookies
 * forgets.
 */
package com.pingan.bank.libs.net;

import android.content.Context;

import com.pingan.bank.libs.volley.RequestQueue;
import com.pingan.bank.libs.volley.VolleyLog;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

public class PAVolley {

    private static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private static RequestQueue queue;

    public static synchronized void init(Context context, String userAgent, boolean debug) {
        VolleyLog.DEBUG = debug;
        queue = new RequestQueue(client(), userAgent);
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = new RequestQueue(client(), null);
        }
        return queue;
    }

    /** Cancels the requests under way; they carry no tag, so a null tag means all of them. */
    public static synchronized void cancelAll(Object tag) {
        if (tag == null && queue != null) {
            queue.cancelAll();
        }
    }

    /** Hands the cookies the server set to the web views. */
    public static void syncCookies(Context context) {
        android.webkit.CookieManager web = android.webkit.CookieManager.getInstance();
        for (URI uri : cookies.getCookieStore().getURIs()) {
            for (HttpCookie c : cookies.getCookieStore().get(uri)) {
                web.setCookie(uri.toString(), c.getName() + "=" + c.getValue() + "; path=" + (c.getPath() == null ? "/" : c.getPath()));
            }
        }
        web.flush();
    }

    public static void clearCookies(Context context) {
        cookies.getCookieStore().removeAll();
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }

    private static OkHttpClient client() {
        OkHttpClient client = new OkHttpClient();
        client.setCookieHandler(cookies);
        return client;
    }
}
