// Stand-in for Zhuge analytics (com.zhuge.analysis.stat): builds each analytics event and logs it; no upload.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every event is one JSON object, logged once with Log.i("ZhugeSDK", event):
 * {"event": name, "properties": {super properties + the event's own}}, plus "uid" for identify
 * (event "identify"), event "revenue" for trackRevenue, and "duration" (ms since the matching
 * startTrack) for endTrack. Only events are logged under that tag.
 */
public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";

    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private Context appContext;
    private JSONObject superProperties = new JSONObject();
    private final Map<String, Long> startTimes = new HashMap<>();

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    /** Initialises once per application; a different application (a new process) starts afresh. */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext == app) {
            return;
        }
        if (appContext != null) {
            startTimes.clear();
            superProperties = new JSONObject();
        }
        appContext = app;
        Log.d("ZhugeSDK.init", "initialised for " + app.getPackageName());
    }

    /** Adds (or replaces) properties sent with every later event. */
    public synchronized void setSuperProperty(JSONObject properties) {
        if (properties == null) {
            return;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(superProperties, key, properties.opt(key));
        }
    }

    public synchronized void identify(Context context, String uid, HashMap<String, ?> properties) {
        JSONObject event = event("identify", properties);
        put(event, "uid", uid);
        log(event);
    }

    public synchronized void track(Context context, String eventName, HashMap<String, ?> properties) {
        log(event(eventName, properties));
    }

    public synchronized void trackRevenue(Context context, HashMap<String, ?> properties) {
        log(event("revenue", properties));
    }

    /** Starts the clock of a timed event, ended by {@link #endTrack}. */
    public synchronized void startTrack(String eventName) {
        startTimes.put(eventName, SystemClock.elapsedRealtime());
    }

    public synchronized void endTrack(String eventName, JSONObject properties) {
        JSONObject event = event(eventName, null);
        if (properties != null) {
            JSONObject merged = event.optJSONObject("properties");
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(merged, key, properties.opt(key));
            }
        }
        Long start = startTimes.remove(eventName);
        if (start != null) {
            put(event, "duration", SystemClock.elapsedRealtime() - start);
        }
        log(event);
    }

    private JSONObject event(String name, Map<String, ?> properties) {
        JSONObject merged = new JSONObject();
        Iterator<String> keys = superProperties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(merged, key, superProperties.opt(key));
        }
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                put(merged, String.valueOf(entry.getKey()), JSONObject.wrap(entry.getValue()));
            }
        }
        JSONObject event = new JSONObject();
        put(event, "event", name);
        put(event, "properties", merged);
        return event;
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            Log.w("ZhugeSDK.json", "dropped " + key + ": " + e.getMessage());
        }
    }

    private static void log(JSONObject event) {
        Log.i(TAG, event.toString());
    }
}
