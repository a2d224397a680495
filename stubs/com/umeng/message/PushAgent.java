// Stand-in for Umeng push (com.umeng.message): registration (device token) and the push settings and handlers
// the app sets. Nothing contacts a server; a test delivers a push through getMessageHandler() as the server would.
package com.umeng.message;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.utils.UMUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    /** setNotificationPlaySound value that mutes sound and vibration; 0 (unset) and 1 play them. */
    static final int SOUND_DISABLE = 2;

    private static PushAgent sInstance;

    private final Context appContext;
    private int notificationPlaySound;
    private int displayNotificationNumber;
    private boolean notificationOnForeground;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private final Deque<Integer> shownNotificationIds = new ArrayDeque<>();
    private int lastNotificationId;

    private PushAgent(Context appContext) {
        this.appContext = appContext;
    }

    /** One agent per application; a different application (a new process) gets a fresh one. */
    public static synchronized PushAgent getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new PushAgent(appContext);
        }
        return sInstance;
    }

    /**
     * Answers the device token of this install (made once, then kept in SharedPreferences), or a
     * failure while UMConfigure holds no app key (neither preInit nor init was given one).
     */
    public void register(IUmengRegisterCallback callback) {
        String appKey = UMUtils.getAppkey(appContext);
        if (TextUtils.isEmpty(appKey)) {
            Log.w(TAG, "register failed: no app key");
            if (callback != null) {
                callback.onFailure("-1", "no app key: call UMConfigure.preInit or UMConfigure.init first");
            }
            return;
        }
        String token;
        synchronized (this) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString(KEY_DEVICE_TOKEN, null);
            if (token == null) {
                // The token is random hex made on the device, whereas the real Umeng SDK gets its
                // device token from the push server during register.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_TOKEN, token).commit();
            }
        }
        Log.i(TAG, "registered, app key " + appKey + ", device token " + token);
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public synchronized void setNotificationPlaySound(int playSound) {
        this.notificationPlaySound = playSound;
    }

    synchronized int getNotificationPlaySound() {
        return notificationPlaySound;
    }

    /** At most this many of our notifications stay shown (the oldest are cancelled); 0 = no limit. */
    public synchronized void setDisplayNotificationNumber(int number) {
        this.displayNotificationNumber = number;
    }

    /** Whether notifications are also shown while the app is in the foreground (default: no). */
    public synchronized void setNotificationOnForeground(boolean onForeground) {
        this.notificationOnForeground = onForeground;
    }

    public synchronized void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    /** The handler set by the app, or the base handler when none was set. */
    public synchronized UmengMessageHandler getMessageHandler() {
        return messageHandler != null ? messageHandler : new UmengMessageHandler();
    }

    public synchronized void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    /** The handler set by the app, or the base handler when none was set. */
    public synchronized UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler != null ? clickHandler : new UmengNotificationClickHandler();
    }

    /** False when the app is in the foreground and notifications are not wanted there. */
    synchronized boolean mayShowNotification() {
        if (notificationOnForeground) {
            return true;
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** A new notification id; cancels the oldest shown notifications beyond the display number. */
    synchronized int nextNotificationId(NotificationManager manager) {
        int id = ++lastNotificationId;
        shownNotificationIds.addLast(id);
        while (displayNotificationNumber > 0 && shownNotificationIds.size() > displayNotificationNumber) {
            manager.cancel(shownNotificationIds.removeFirst());
        }
        return id;
    }
}
