/*
 * Runs a runtime permission request in its own activity. requestPermissions starts it for a
 * result, with the permission names in the intent. onCreate asks the system, and
 * onRequestPermissionsResult turns the answer into a result code and finishes the activity.
 */
package com.lorletor.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 申请权限的界面: 全部授予时以 {@link #PERMISSIONS_GRANTED} 结束, 否则以 {@link #PERMISSIONS_DENIED} 结束,
 * 结果由调用方的 onActivityResult 收到
 */
public class PermissionsActivity extends Activity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED  = 1;

    private static final String EXTRA_PERMISSIONS = "com.lorletor.core.permissions";

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时申请仍在进行, 不再重复申请
        if (savedInstanceState == null) {
            // The request code 0 is internal to this activity; the caller sees its own requestCode
            // in onActivityResult.
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, which Android delivers when the request is interrupted, counts as
        // denied. Otherwise, a single refusal makes the whole result denied.
        int result = grantResults.length == 0 ? PERMISSIONS_DENIED : PERMISSIONS_GRANTED;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        finish();
    }
}
