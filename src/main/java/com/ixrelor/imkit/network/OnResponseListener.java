/*
 * Callback receiving a response object, its tag, and whether it came from cache.
 */
package com.ixrelor.imkit.network;

public interface OnResponseListener {
    boolean isDisable();

    void onResponse(Object o, String tag, boolean isFromCache);

}
