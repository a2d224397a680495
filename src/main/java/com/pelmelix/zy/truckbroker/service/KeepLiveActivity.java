/*
 * Shows a one-pixel window in the top-left corner while the screen is off and closes itself once
 * the screen is on. It closes on either of two signals: a broadcast with action "finish", such as
 * the one KeepLiveReceiver sends when the screen turns on, or a screen check run in onCreate and
 * again in onResume.
 */
package com.pelmelix.zy.truckbroker.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class KeepLiveActivity extends Activity {
    private String TAG = getClass().getName();
    BroadcastReceiver endReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        createOnePxWindow();
        endReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //接收到finish的广播，finish当前activity
                finish();
            }
        };
        // Registered before checkScreen so that, even if the check finishes the activity at once,
        // onDestroy has a registered receiver to unregister.
        registerReceiver(endReceiver, new IntentFilter("finish"));
        //检查一遍屏幕状态，如果已经开屏，直接finish
        checkScreen();

    }

    /*
     * 创建一个像素的window
     */
    private void createOnePxWindow() {
        // 获取应用窗口
        Window window = getWindow();
        // 放在左上角
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置x,y坐标
        params.x = 0;
        params.y = 0;
        // 设置窗口宽高像素：1
        params.width = 1;
        params.height = 1;
        // The 1-by-1 size shrinks the window to a single pixel, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside that pixel go to the windows behind it.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(params);
    }



    @Override
    protected void onDestroy() {
        unregisterReceiver(endReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume, since the screen may have turned on while the activity was
        // paused.
        checkScreen();
    }

    /**
     * 检查屏幕状态
     */
    private void checkScreen() {
        try {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);// 获取电源管理器对象
            boolean screen = pm.isScreenOn();// 如果为true，则表示屏幕正亮着
            if (screen) {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
