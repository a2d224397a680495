// Stand-in for Umeng's vivo vendor push channel (org.android.agoo.vivo): logs the registration.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "vivo push channel registered for " + context.getPackageName());
    }
}
