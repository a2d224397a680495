// Stand-in for Alibaba real-person verification (com.alibaba.security.realidentity): init and start of a face
// verification. There is no camera and no verification service here, so nobody is ever verified.
package com.alibaba.security.realidentity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * start finishes synchronously: before init, or with an empty token, as a failure
 * ({@link RPResult#CODE_FAILURE}); with any other token as not verified
 * ({@link RPResult#CODE_NOT_VERIFIED}).
 */
public class RPVerify {
    private static final String TAG = "RPVerify";

    private static Context sAppContext;

    public static synchronized void init(Context context) {
        if (context == null) {
            Log.e(TAG, "init: context is null");
            return;
        }
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "init " + sAppContext.getPackageName());
    }

    public static void start(Context context, String token, RPEventListener listener) {
        RPResult result;
        String reason;
        synchronized (RPVerify.class) {
            if (sAppContext == null) {
                result = new RPResult(RPResult.CODE_FAILURE, "verification SDK not initialised, call RPVerify.init first");
                reason = "NOT_INITIALISED";
            } else if (TextUtils.isEmpty(token)) {
                result = new RPResult(RPResult.CODE_FAILURE, "verification token is empty");
                reason = "TOKEN_EMPTY";
            } else {
                result = new RPResult(RPResult.CODE_NOT_VERIFIED, "not verified: face capture is not available");
                reason = "NOT_VERIFIED";
            }
        }
        Log.i(TAG, "finished " + result.code + " " + reason);
        if (listener != null) {
            listener.onFinish(result, String.valueOf(result.code), reason);
        }
    }
}
