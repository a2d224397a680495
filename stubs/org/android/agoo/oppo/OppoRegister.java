// Stand-in for Umeng's OPPO vendor push channel (org.android.agoo.oppo): logs the registration.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "OPPO push channel registered for " + context.getPackageName() + ", appKey=" + appKey);
    }
}
