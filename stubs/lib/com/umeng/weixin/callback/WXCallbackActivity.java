/*
 * Stand-in for Umeng's WeChat callback activity (com.umeng.weixin, not served by any registry
 * here). Only the WeChat app starts it, to hand back a share or login result; this phone has no
 * WeChat, so it has nothing to hand on and closes.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
