/*
 * Opens a phone maker's own permission screen for this app, and falls back to the system
 * app-details settings page. goToSetting picks a target by matching the lower-cased
 * Build.MANUFACTURER against a fixed set of maker names, and the first match wins. When no name
 * matches, or starting the maker screen throws, it opens ACTION_APPLICATION_DETAILS_SETTINGS for
 * this package instead.
 */
package com.example.rongcheng_common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * 跳转到各手机厂商的权限管理页面，未知厂商或页面打不开时跳转到应用详情页面
 */
public class JumpPermissionManagement {
    private static final String TAG = "JumpPermissionManagement";

    public static void goToSetting(Activity activity) {
        // A null manufacturer becomes the empty string, which matches no entry and goes straight
        // to the fallback.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        Log.e(TAG, "goToSetting manufacturer:" + manufacturer);
        // The extra key that carries this app's package name differs from maker to maker, so it
        // travels with each entry.
        String[] page = null; // {包名, 页面类名, 传本应用包名的extra}
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            page = new String[]{"com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity", "packageName"};
        } else if (manufacturer.contains("xiaomi")) {
            page = new String[]{"com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity", "extra_pkgname"};
        } else if (manufacturer.contains("oppo")) {
            page = new String[]{"com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity", "packageName"};
        } else if (manufacturer.contains("vivo")) {
            page = new String[]{"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity", "packagename"};
        } else if (manufacturer.contains("meizu")) {
            page = new String[]{"com.meizu.safe", "com.meizu.safe.security.AppSecActivity", "packageName"};
        }
        // startActivity throws when the named activity does not exist on this device; catching
        // that lets the fallback below run.
        if (page != null) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(page[0], page[1]));
                intent.putExtra(page[2], activity.getPackageName());
                activity.startActivity(intent);
                // Returning here skips the fallback, but only after a successful start.
                return;
            } catch (Exception e) {
                Log.e(TAG, "打开厂商权限页面失败，跳转到应用详情页面:" + e.toString());
            }
        }
        // 跳转到系统应用信息页面
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI with this app's package name selects whose details page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
