/*
 * Fetches signing data from the server in one or two chained asynchronous POSTs. requestTimestamp
 * sends signed masterId and customerId and expects key and keyTime. Without useToken it hands both
 * to the callback; with useToken it calls requestToken, which asks a second endpoint for
 * _tokenName and reports (key, token). On the failure paths shown, the second callback argument is
 * null, so callers must test it rather than wait for a separate error call.
 */
package com.pingan.bank.apps.epay.util;

import android.content.Context;
import android.widget.Toast;

import com.pingan.bank.apps.epay.AppConfig;
import com.pingan.bank.libs.net.PAVolley;
import com.pingan.bank.libs.net.http.ErrorMessageHelper;
import com.pingan.bank.libs.volley.AuthFailureError;
import com.pingan.bank.libs.volley.Response;
import com.pingan.bank.libs.volley.VolleyError;
import com.pingan.bank.libs.volley.VolleyLog;
import com.pingan.bank.libs.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenHelper {

	/**
	 * Only param[0] is forwarded, as the callback's first argument; a keyTime passed as param[1]
	 * is not used. With no params, the first argument is null.
	 */
	private static void requestToken(final Context context,
			final Callback2 callback, final String... param) {
		// Bad arguments fail synchronously, before any request is queued.
		if (callback == null) {
			throw new IllegalArgumentException("No Back for Timaestamp!!!");
		}
		if (context == null) {
			throw new IllegalArgumentException(
					"Context for Timaestamp is NULL!!!");
		}

		// 1 is Volley's POST method; this request does not override getParams.
		StringRequest request = new StringRequest(1 /* POST */,
				AppConfig.GEN_TOKEN_URL, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// the response carries the token, so it is not logged
						VolleyLog.v("ePay: GenToken received");
						try {
							JSONObject json = new JSONObject(response);
							// Success needs the _tokenName field; without it the user sees a toast
							// and the token is null.
							if (json.has("_tokenName")) {
								if (param != null && param.length > 0) {
									callback.onResult(param[0],
											json.getString("_tokenName"));
								} else {
									callback.onResult(null,
											json.getString("_tokenName"));
								}
							} else {
								Toast.makeText(context, "请求失败",
										Toast.LENGTH_SHORT).show();
								if (param != null && param.length > 0) {
									callback.onResult(param[0], null);
								} else {
									callback.onResult(null, null);
								}
							}
						} catch (JSONException e) {
							// Unparseable JSON is handled like a missing field.
							Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT)
									.show();
							if (param != null && param.length > 0) {
								callback.onResult(param[0], null);
							} else {
								callback.onResult(null, null);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("ePay: timastamp error: %s",
								ErrorMessageHelper.getErrorMessage(error,
										context));
						Toast.makeText(context,
								ErrorMessageHelper.getErrorMessage(error,
										context), Toast.LENGTH_LONG).show();
						// Network errors still forward the key, with a null token, after a long
						// toast of the resolved message.
						if (param != null && param.length > 0) {
							callback.onResult(param[0], null);
						} else {
							callback.onResult(null, null);
						}
					}
				});

		// The call returns at once; the listeners run later, when the queue delivers the response.
		PAVolley.getRequestQueue().add(request);
	}

	/**
	 * Receives (key, keyTime) from requestTimestamp without token use, or (key, token) from
	 * requestToken; a null second argument means that step failed.
	 */
	public interface Callback2 {
		public void onResult(String key, String keyTime);

		public void onResultExtended(String key, String keyTime, String extra);
	}

	/**
	 * @param useToken
	 *            是否使用 requestToken
	 */
	public static void requestTimestamp(final Context context,
			final Callback2 callback, final boolean useToken,
			final String masterId, final String customerId) {
		// With useToken, every outcome goes on to requestToken, so even a failed timestamp step
		// ends in a token request with a null key.
		if (callback == null) {
			throw new IllegalArgumentException("No Back for Timaestamp!!!");
		}
		if (context == null) {
			throw new IllegalArgumentException(
					"Context for Timaestamp is NULL!!!");
		}

		StringRequest request = new StringRequest(1 /* POST */,
				AppConfig.KH0011_URL, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// the response carries the key, so it is not logged
						VolleyLog.v("ePay: timastamp received");
						try {
							JSONObject json = new JSONObject(response);
							// Both fields must be present; either one missing counts as failure.
							if (json.has("key") && json.has("keyTime")) {
								if (useToken) {
									requestToken(context, callback, json.get(
											"key").toString(), json
											.getString("keyTime"));
								} else {
									callback.onResult(json.getString("key"),
											json.getString("keyTime"));
								}
							} else {
								// No toast is shown here; requestToken shows its own on failure.
								if (useToken) {
									requestToken(context, callback);
								} else {
									Toast.makeText(context, "请求失败",
											Toast.LENGTH_SHORT).show();
									callback.onResult(null, null);
								}
							}
						} catch (JSONException e) {
							if (useToken) {
								requestToken(context, callback);
							} else {
								Toast.makeText(context, "请求失败",
										Toast.LENGTH_SHORT).show();
								callback.onResult(null, null);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("ePay: timastamp error: %s",
								ErrorMessageHelper.getErrorMessage(error,
										context));
						Toast.makeText(context,
								ErrorMessageHelper.getErrorMessage(error,
										context), Toast.LENGTH_LONG).show();
						if (useToken) {
							requestToken(context, callback);
						} else {
							callback.onResult(null, null);
						}
					}
				}) {
			// Both ids are added to the base parameters before RequestSigner.sign is called on the
			// map, so the signing step sees them; its return value is not used.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = super.getParams();

				params.put("masterId", masterId);
				params.put("customerId", customerId);
				RequestSigner.sign(params);
				return params;
			};
		};

		PAVolley.getRequestQueue().add(request);
	}
}
