// Stand-in for Umeng's Huawei vendor push channel (org.android.agoo.huawei): logs the registration.
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Context context) {
        Log.i("HuaWeiRegister", "Huawei push channel registered for " + context.getPackageName());
    }
}
