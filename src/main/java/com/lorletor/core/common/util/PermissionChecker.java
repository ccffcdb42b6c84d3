/*
 * Checks through ContextCompat whether any of the given permissions is still not granted.
 */
package com.lorletor.core.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionChecker {

    private final Context context;

    public PermissionChecker(Context context) {
        // Holds the application context, so a checker does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 是否有未授予的权限
     */
    public boolean needsPermissions(String... permissions) {
        // Returns at the first permission that is not granted; with no arguments the result is
        // false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
