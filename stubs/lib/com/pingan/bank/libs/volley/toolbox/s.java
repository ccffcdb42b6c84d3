/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here), under the obfuscated names the app calls: `s` is the text request of the fork's other
 * build, told to an i.b (answer) or i.a (failure) listener. Its headers come from a(), which a
 * caller overrides to add its own.
 */
package com.pingan.bank.libs.volley.toolbox;

import com.pingan.bank.libs.volley.AuthFailureError;
import com.pingan.bank.libs.volley.Request;
import com.pingan.bank.libs.volley.VolleyError;
import com.pingan.bank.libs.volley.i;

import java.util.HashMap;
import java.util.Map;

public class s extends Request {

    private final i.b<String> listener;
    private final i.a errorListener;

    public s(int method, String url, i.b<String> listener, i.a errorListener) {
        super(method, url);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** The headers. */
    protected Map<String, String> a() throws AuthFailureError {
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> headers() throws AuthFailureError {
        return a();
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.a(response);
        }
    }

    @Override
    protected void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.a(error);
        }
    }
}
