/*
 * Wraps the ZhugeSDK analytics library. initGarsaRen initialises it once per application context
 * and sets the app name as a super property. sendEvent builds a property map from alternating keys
 * and values and tracks it. sContext is assigned only after a successful init, so until then
 * sendEvent just logs and drops events.
 */
package com.example.rongcheng_flutter;

import android.content.Context;
import android.util.Log;

import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 诸葛埋点：initGarsaRen 初始化一次，sendEvent 上报事件（未初始化时只打日志，不抛异常）
 */
public class EventUtils {
    private static final String TAG = "EventUtils";
    /**
     * Non-null only after a complete, successful init; it is also the context passed to track.
     */
    private static Context sContext;

    /**
     * Synchronized so two concurrent callers cannot both pass the check below and initialise
     * twice.
     */
    public static synchronized void initGarsaRen(String appName, Context context) {
        try {
            Context appContext = context.getApplicationContext();
            // A second call with the same application context returns early, even if appName
            // differs.
            if (appContext == sContext) {
                return; // 同一个应用只初始化一次
            }
            ZhugeSDK.getInstance().init(appContext);
            JSONObject superProperty = new JSONObject();
            superProperty.put("app", appName);
            ZhugeSDK.getInstance().setSuperProperty(superProperty);
            // Assigned last, so a failure above leaves it unset and a later call tries again.
            sContext = appContext;
        } catch (Exception e) {
            Log.e(TAG, "诸葛初始化异常:" + e.toString());
        }
    }

    // keysAndValues 按 key, value 成对传入
    public static void sendEvent(String event, String... keysAndValues) {
        HashMap<String, Object> properties = new HashMap<>();
        // Reads pairs two at a time, and a trailing key without a value is dropped. Null or empty
        // varargs give an empty map. For example, ("a", "1", "b") gives {a=1}.
        for (int i = 0; keysAndValues != null && i + 1 < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Log.e(TAG, "sendEvent:" + event + " " + properties);
        if (sContext == null) {
            Log.e(TAG, "诸葛未初始化，事件未上报:" + event);
            return;
        }
        try {
            ZhugeSDK.getInstance().track(sContext, event, properties);
        } catch (Exception e) {
            Log.e(TAG, "诸葛事件上报异常:" + e.toString());
        }
    }
}
