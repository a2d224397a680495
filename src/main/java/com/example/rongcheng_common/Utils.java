/*
 * Static helpers that start the APK installer for a file and check or request the
 * draw-over-other-apps permission.
 */
package com.example.rongcheng_common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

public class Utils {

    // 安装apk，通过FileProvider提供content uri
    public static void installApk(File file, Activity activity) {
        // Requires a FileProvider declared with the authority package name plus .fileprovider
        // whose paths cover file; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, which it could not read without
        // it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    // 是否有悬浮窗权限，返回true则有权限
    public static boolean canDrawOverlays(Activity activity) {
        // Settings.canDrawOverlays exists from API 23 onward.
        return Settings.canDrawOverlays(activity);
    }

    // 跳转到本应用的悬浮窗权限设置页面
    public static void getSuspendedPermission(Activity activity) {
        // The package URI points the overlay settings screen at this app instead of at the full
        // list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
