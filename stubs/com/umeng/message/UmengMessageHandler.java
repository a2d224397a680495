// Stand-in for Umeng push (com.umeng.message): handles an incoming push (notification or custom message).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Builds and posts a plain system notification itself. A tap opens an activity straight through a
 * PendingIntent, and no click handler from PushAgent is consulted. In the Umeng SDK, a tap on a
 * notification from its own channel is passed to the UmengNotificationClickHandler that the app
 * registered.
 */
public class UmengMessageHandler {
    private static final String TAG = "UmengMessageHandler";
    private static final String CHANNEL_ID = "umeng_push";

    /**
     * Shows the message as a notification (title, "text"), with the defaults from
     * {@link #getNotificationDefaults}. Tapping it opens the app's UmengNotifyClickActivity
     * subclass (the message in the "body" extra), or the app when it has none.
     */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        PushAgent agent = PushAgent.getInstance(context);
        if (!agent.mayShowNotification()) {
            Log.i(TAG, "app in foreground, notification not shown: " + msg.title);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int id = agent.nextNotificationId(manager);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.getRaw().optString("text"))
                .setAutoCancel(true)
                .setDefaults(getNotificationDefaults(context, msg));
        PendingIntent clickIntent = clickIntent(context, msg, id);
        if (clickIntent != null) {
            builder.setContentIntent(clickIntent);
        }
        manager.notify(id, builder.build());
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.i(TAG, "custom message: " + msg.getRaw());
    }

    /** Sound, vibration and light, or only light when sound is disabled on PushAgent. */
    public int getNotificationDefaults(Context context, UMessage msg) {
        if (PushAgent.getInstance(context).getNotificationPlaySound() == PushAgent.SOUND_DISABLE) {
            return Notification.DEFAULT_LIGHTS;
        }
        return Notification.DEFAULT_ALL;
    }

    private static PendingIntent clickIntent(Context context, UMessage msg, int requestCode) {
        Intent intent = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (isClickActivity(context, activity.name)) {
                        intent = new Intent().setClassName(context, activity.name);
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package not found: " + e.getMessage());
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null) {
            return null;
        }
        intent.putExtra("body", msg.getRaw().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static boolean isClickActivity(Context context, String className) {
        try {
            return UmengNotifyClickActivity.class.isAssignableFrom(Class.forName(className, false, context.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
