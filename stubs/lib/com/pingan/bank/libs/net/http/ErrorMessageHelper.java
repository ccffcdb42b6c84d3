/*
 * Stand-in for the bank's network library's com.pingan.bank.libs.net.http.ErrorMessageHelper (not
 * served by any registry here): the message shown to the user for a failed request.
 */
package com.pingan.bank.libs.net.http;

import android.content.Context;

import com.pingan.bank.libs.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ErrorMessageHelper {

    public static String getErrorMessage(VolleyError error, Context context) {
        if (error.getCause() instanceof SocketTimeoutException) {
            return "网络请求超时，请稍后重试";
        }
        if (error.getCause() instanceof IOException) {
            return "网络连接失败，请检查网络设置";
        }
        return "服务器繁忙，请稍后重试";
    }
}
