/*
 * Checks whether any of a set of runtime permissions is not granted, using the application context
 * kept from construction.
 */
package com.example.rongcheng_common;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检测工具
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context rather than the one passed in, so the checker does not
        // hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合，缺少任何一个权限返回true
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first permission that is not granted; an empty argument list returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
