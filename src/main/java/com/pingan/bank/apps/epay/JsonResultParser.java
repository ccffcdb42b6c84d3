/*
 * Turns a JSON response string into exactly one ResultCallback call. It reports STATUS_ERROR with
 * the parsed object when the object carries a meaningful errorCode, and STATUS_OK otherwise. When
 * the text is not valid JSON, it reports STATUS_ERROR with a new object that holds only an
 * errorMsg.
 */
package com.pingan.bank.apps.epay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultParser {

    /**
     *  parse and dispatch
     * @param result json result string
     * @param callback result callback
     */
    public static void parseAndDispatch(String result, ResultCallback callback) {
        // A null callback is rejected with IllegalArgumentException before any parsing, so a
        // result can never be silently dropped.
        if (callback != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Example: {"errorCode":"E01"} is an error, while a missing errorCode,
                // {"errorCode":""} or {"errorCode":null} (JSONObject.NULL prints as "null") all
                // count as success.
                if (jsonObject.has(AppConfig.ERROR_CODE_KEY) &&
                        !TextUtils.isEmpty(jsonObject.get(AppConfig.ERROR_CODE_KEY).toString())
                        && !"null".equalsIgnoreCase(jsonObject.get(AppConfig.ERROR_CODE_KEY)
                        .toString())) {
                    // error
                    callback.onResult(ResultCallback.STATUS_ERROR, jsonObject);
                } else {
                    // success
                    callback.onResult(ResultCallback.STATUS_OK, jsonObject);
                }
            } catch (JSONException ex) {
                // json error
                JSONObject errorObject = new JSONObject();
                // Putting a fixed message under a non-null key does not fail in practice; the
                // empty catch only satisfies the checked exception.
                try {
                    errorObject.put(AppConfig.ERROR_MSG_KEY, "\u6570\u636e\u89e3\u6790\u5f02"
                            + "\u5e38");
                } catch (JSONException e) {
                }
                callback.onResult(ResultCallback.STATUS_ERROR, errorObject);
            }
        } else {
            throw new IllegalArgumentException("DataResultCallBack is NULL!!!");
        }
    }
}
