package com.pelmelix.zy.truckbroker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 保活的操作类
 */
public class KeepLiveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // getAction() is dereferenced directly, so this throws on an intent that has no action.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {//关闭屏
            Intent keepLiveIntent = new Intent(context, KeepLiveActivity.class);
            keepLiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(keepLiveIntent);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            //开屏,发送广播finish一个像素的activity
            context.sendBroadcast(new Intent("finish"));
            // After the one-pixel activity closes, the home screen is brought forward; CLEAR_TOP
            // removes activities that sit above it in its task. NEW_TASK is required: the
            // receiver's context is the service, not an activity.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(mainIntent);
        }

    }
}
