/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize, not served by any registry here): no share
 * ever hands over to another app, so no activity result belongs to it.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
