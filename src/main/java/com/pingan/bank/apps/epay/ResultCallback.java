/*
 * Receives a status (STATUS_OK 1, STATUS_ERROR -1, STATUS_NONE 0) with a Bundle, a JSON object or
 * error text; JsonResultParser uses the JSON form.
 */
package com.pingan.bank.apps.epay;

import android.os.Bundle;

import org.json.JSONObject;

public interface ResultCallback {

    int STATUS_OK = 1;

    int STATUS_ERROR = -1;

    int STATUS_NONE = 0;

    Bundle onResult(int status, Bundle data);

    Bundle onResult(int status, JSONObject data);

    Bundle onResult(int status, String errorMsg);
}
