/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here): a request the RequestQueue sends. method 0 is GET and any other a POST of the form fields;
 * the request's kind says what it sends and whom it tells of the outcome.
 */
package com.pingan.bank.libs.volley;

import java.util.HashMap;
import java.util.Map;

public abstract class Request {

    final int method;
    final String url;
    volatile boolean canceled;

    protected Request(int method, String url) {
        this.method = method;
        this.url = url;
    }

    /** The headers sent with the request. */
    protected Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<>();
    }

    /** The form fields of a POST's body. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return new HashMap<>();
    }

    protected abstract void deliverResponse(String response);

    protected abstract void deliverError(VolleyError error);
}
