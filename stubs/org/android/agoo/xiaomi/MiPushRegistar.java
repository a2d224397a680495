// Stand-in for Umeng's Xiaomi vendor push channel (org.android.agoo.xiaomi): logs the registration.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey, boolean international) {
        Log.i("MiPushRegistar", "Xiaomi push channel registered for " + context.getPackageName()
                + ", appId=" + appId + ", international=" + international);
    }
}
