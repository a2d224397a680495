/*
 * Activity that opens when a Umeng push notification is tapped. It logs its creation, and in
 * onMessage logs the raw payload and closes itself.
 */
package com.example.rongcheng_flutter;

import android.os.Bundle;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

public class UmengPushClickActivity extends UmengNotifyClickActivity {
    private static String TAG = "com.example.rongcheng_flutter.UmengPushClickActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"onCreate");
    }

    @Override
    public void onMessage(UMessage msg) {
        // The base class handles the message first; finish then closes this activity straight
        // after.
        super.onMessage(msg);
        Log.e(TAG,"onMessage--"+ msg.getRaw().toString());
        finish();
    }
}
