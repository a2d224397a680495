// Stand-in for Umeng push (com.umeng.message): the activity a tapped push notification opens.
package com.umeng.message;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the message its intent carries (a JSON string in the "body" extra) and hands it to
 * {@link #onMessage}. Without a readable message it finishes.
 */
public class UmengNotifyClickActivity extends Activity {
    private static final String TAG = "UmengNotifyClick";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String body = getIntent() != null ? getIntent().getStringExtra("body") : null;
        UMessage msg = null;
        if (body != null) {
            try {
                msg = new UMessage(new JSONObject(body));
            } catch (JSONException e) {
                Log.w(TAG, "unreadable message: " + e.getMessage());
            }
        }
        if (msg == null) {
            Log.w(TAG, "no message in the intent");
            finish();
            return;
        }
        onMessage(msg);
    }

    /** Hands the message to PushAgent's click handler: custom action for after_open "go_custom", else open the app. */
    public void onMessage(UMessage msg) {
        UmengNotificationClickHandler handler = PushAgent.getInstance(this).getNotificationClickHandler();
        if ("go_custom".equals(msg.getRaw().optString("after_open"))) {
            handler.dealWithCustomAction(this, msg);
        } else {
            handler.launchApp(this, msg);
        }
    }
}
