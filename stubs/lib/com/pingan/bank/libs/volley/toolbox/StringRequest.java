/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here): a request answered with text, told to a Response.Listener or Response.ErrorListener. Its
 * headers come from getHeaders() and its body's form fields from getParams(), which a caller
 * overrides to add its own.
 */
package com.pingan.bank.libs.volley.toolbox;

import com.pingan.bank.libs.volley.Request;
import com.pingan.bank.libs.volley.Response;
import com.pingan.bank.libs.volley.VolleyError;

public class StringRequest extends Request {

    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
