/*
 * Detects whether the device reports HarmonyOS by calling getOsBrand on BuildEx reflectively, so
 * the class still loads where BuildEx is absent.
 */
package com.example.rongcheng_common;

import android.util.Log;

public class RomUtils {
    private static final String TAG = "RomUtils";

    // 是否为鸿蒙系统：读取系统上报的OS品牌，取不到时返回false
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is static, hence the null receiver.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(null);
            // String.valueOf turns a null brand into the text null, which does not match.
            return "harmony".equalsIgnoreCase(String.valueOf(osBrand));
        } catch (Throwable e) {
            Log.e(TAG, "isHarmonyOs 判断失败:" + e.toString());
            return false;
        }
    }
}
