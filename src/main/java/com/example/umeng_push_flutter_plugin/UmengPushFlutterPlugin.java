/*
 * Bridges the Umeng push SDK and Dart over one BasicMessageChannel carrying maps with a "method"
 * key. Calls from Dart are dispatched on that key. umInit runs pushSettings, which initializes the
 * SDK and installs the message and click handlers. pushInit registers the device and replies later
 * from the SDK callback. Other methods read or reset the last clicked push, which launchApp stores
 * in the "msg_share_data" SharedPreferences file. SDK events are posted through mHandler and sent
 * to Dart on the same channel as {method, result} maps, so those sends need the channel to exist
 * and umInit to have installed the handlers.
 */
package com.example.umeng_push_flutter_plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

/** UmengPushFlutterPlugin */
public class UmengPushFlutterPlugin implements FlutterPlugin {

  private static String TAG = "UmengPushFlutterPlugin";

  private Context mContext;

  /**
   * Created in onAttachedToEngine. The SDK callbacks in pushSettings send through it, so they rely
   * on the plugin having been attached first.
   */
  public BasicMessageChannel<Object> mMessageChannel; // 使用BasicMessageChannel进行通信

  private PushAgent mPushAgent;

  /**
   * A Handler built without a Looper binds to the Looper of the thread that constructs the plugin.
   * Every reply or send posted through it runs on that thread.
   */
  private Handler mHandler = new Handler();

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    Log.d(TAG,"*****************onAttachedToEngine****************");
    mContext = binding.getApplicationContext();
    // The agent is fetched here, so pushInit can register even when umInit has not yet run.
    mPushAgent = PushAgent.getInstance(binding.getApplicationContext());

    // The channel name must match the Dart side. StandardMessageCodec carries maps of strings and
    // booleans in both directions.
    mMessageChannel = new BasicMessageChannel<Object>(binding.getBinaryMessenger(), "UmengPushFlutterPlugin", StandardMessageCodec.INSTANCE);
    mMessageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
      @Override
      public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        Log.e(TAG,"onMessage");
        try {
          // A message that is not a map throws ClassCastException here, and the catch block
          // answers with null.
          Map<String, Object> messageMap = (Map<String, Object>) message;
          String method = (String) messageMap.get("method"); // 获取Flutter传送过来的方法名
          Log.e(TAG,"method:"+method);
          // If the method matches none of the branches, nothing is replied.
          if("umInit".equals(method)) {
            String appkey = (String) messageMap.get("appkey"); // 获取Flutter传送过来的参数
            String pushSecret = (String) messageMap.get("pushSecret"); // 获取Flutter传送过来的参数
            // A missing "logEnabled" counts as false.
            boolean logEnabled = Boolean.TRUE.equals(messageMap.get("logEnabled")); // 获取Flutter传送过来的参数
            pushSettings(appkey,pushSecret,logEnabled);
            Map<String, Object> userinfoMap = new HashMap<String, Object>();
            userinfoMap.put("method", "uMengInit");
            userinfoMap.put("result", "success");
            // The reply is sent right after the synchronous configuration. It does not wait for
            // any network result.
            reply.reply(userinfoMap); // 回复Flutter
          }else if("pushInit".equals(method)){
            Log.d(TAG,"pushInit");
            // The reply object is handed on, and pushInit answers later from a registration
            // callback.
            pushInit(reply);
          }else if("isClickNotification".equals(method)) {
            Log.d(TAG,"isClickNotification");
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("msg_share_data", Context.MODE_PRIVATE);
            boolean clickNotification = sharedPreferences.getBoolean("click_notification", false);
            Map<String, Object> userinfoMap = new HashMap<String, Object>();
            userinfoMap.put("method", "isClickNotification");
            // The result is a string, so a stored true becomes "1" and a missing entry becomes
            // "0".
            userinfoMap.put("result", clickNotification ? "1" : "0");
            reply.reply(userinfoMap); // 回复Flutter
          }else if("getPushMsgContent".equals(method)) {
            Log.d(TAG,"getPushMsgContent");
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("msg_share_data", Context.MODE_PRIVATE);
            // The result is "" when nothing has been stored yet or after clearPushMsg.
            String msgContent = sharedPreferences.getString("msg_content", "");
            Map<String, Object> userinfoMap = new HashMap<String, Object>();
            userinfoMap.put("method", "getPushMsgContent");
            userinfoMap.put("result", msgContent);
            reply.reply(userinfoMap); // 回复Flutter
          }else if("clearPushMsg".equals(method)) {
            Log.d(TAG,"clearPushMsg");
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("msg_share_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("msg_content", "");
            editor.putBoolean("click_notification", false);
            // commit writes synchronously, so a following isClickNotification or getPushMsgContent
            // already sees the cleared values.
            editor.commit();
            Map<String, Object> userinfoMap = new HashMap<String, Object>();
            userinfoMap.put("method", "clearPushMsg");
            userinfoMap.put("result", "success");
            reply.reply(userinfoMap); // 回复Flutter
          }
        } catch (Exception e) {
          Log.e(TAG, "mMessageChannel 接收到消息异常 " + e.getMessage());
          reply.reply(null); // 出现异常也回复Flutter，以免Flutter一直等待
        }
      }
    });

  }

  /**
   * Each call creates new message and click handlers and sets them on the shared agent, replacing
   * the ones set before.
   */
  public void pushSettings(String appkey, String pushSecret, boolean logEnabled) {
    Log.e(TAG, "pushSettings---in");
    UMConfigure.init(mContext, appkey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
    UMConfigure.setLogEnabled(logEnabled);

    if(mPushAgent == null){
      mPushAgent = PushAgent.getInstance(mContext);
    }
    mPushAgent.setNotificationPlaySound(1);/* 通知是否响铃和震动 */
    mPushAgent.setDisplayNotificationNumber(10);/* 通知栏最多显示的通知条数 */

    UmengMessageHandler messageHandler = new UmengMessageHandler(){

      @Override
      public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        // The superclass call shows the notification. Only the title is logged on top of it.
        super.dealWithNotificationMessage(context, uMessage);
        Log.e(TAG,"dealWithNotificationMessage--->title:" + uMessage.title);
      }

      @Override
      public void dealWithCustomMessage(Context context, UMessage uMessage) {
        // There is no superclass call here, and nothing is sent to Dart. Custom messages are only
        // logged.
        Log.e(TAG,"dealWithCustomMessage--->title:" + uMessage.title);
      }

      @Override
      public int getNotificationDefaults(Context context, UMessage uMessage) {
        // This callback runs for each displayed notification and is used to forward its raw
        // payload to Dart as "notification". The notification defaults come unchanged from the
        // superclass.
        Log.e(TAG,"getNotificationDefaults：--------> uMessage:"+uMessage.getRaw().toString());
        // The send is posted, so it runs on the handler's thread rather than on the SDK's callback
        // thread.
        mHandler.post(new Runnable() {
          @Override
          public void run() {

            Map<String, Object> userinfoMap = new HashMap<String, Object>();
            userinfoMap.put("method", "notification");
            userinfoMap.put("result", uMessage.getRaw().toString());
            mMessageChannel.send(userinfoMap); // 向Flutter发送消息，但Flutter没有返回

          }
        });
        return super.getNotificationDefaults(context, uMessage);
      }
    };
    mPushAgent.setMessageHandler(messageHandler);
    mPushAgent.setNotificationOnForeground(true);//添加这一句之后，应用处于前台后也会有通知显示

    UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler(){

      @Override
      public void dealWithCustomAction(Context context, UMessage uMessage) {
        // The default handling runs first, and then Dart receives the same "didClickNotification"
        // event that launchApp sends.
        super.dealWithCustomAction(context, uMessage);
        Log.e(TAG,"dealWithCustomAction：--------> uMessage:" + uMessage.getRaw().toString());
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            Map<String, Object> deviceTokenMap = new HashMap<String, Object>();
            deviceTokenMap.put("method", "didClickNotification");
            deviceTokenMap.put("result", uMessage.getRaw().toString());
            mMessageChannel.send(deviceTokenMap); // 向Flutter发送消息，但Flutter没有返回
          }
        });
      }

      @Override
      public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
        Log.e(TAG,"launchApp: " + msg.getRaw().toString());
        //将推送消息存入sp
        SharedPreferences sharedPreferences = context.getSharedPreferences("msg_share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("msg_content",msg.getRaw().toString());
        editor.putBoolean("click_notification",true);
        editor.commit();

        // The live event is sent after the preferences commit, so the stored copy is already
        // written when Dart receives it.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            Map<String, Object> deviceTokenMap = new HashMap<String, Object>();
            deviceTokenMap.put("method", "didClickNotification");
            deviceTokenMap.put("result", msg.getRaw().toString());
            mMessageChannel.send(deviceTokenMap); // 向Flutter发送消息，但Flutter没有返回
          }
        });
      }
    };
    mPushAgent.setNotificationClickHandler(clickHandler);/* 设置点击消息处理 */
  }

  private void pushInit(final BasicMessageChannel.Reply<Object> reply) {
    Log.e(TAG, "pushInit--in");
    // A one-element array lets the anonymous callbacks change a flag that Java requires to be
    // effectively final. This guarantees that at most one reply is sent for this request.
    final boolean[] needToReply = {true};
    mPushAgent.register(new IUmengRegisterCallback() {
      @Override
      public void onSuccess(String deviceToken) {
        Log.e(TAG, "注册成功：deviceToken：-------->  " + deviceToken);
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // Checked on the handler thread; the first callback of this request clears its flag, so
            // any later success or failure for it sends nothing.
            if(needToReply[0]) {
              Map<String, Object> deviceTokenMap = new HashMap<String, Object>();
              deviceTokenMap.put("method", "deviceToken");
              deviceTokenMap.put("result", deviceToken);
              // On success the reply's method is "deviceToken" and its result is the token string.
              reply.reply(deviceTokenMap); // 回复Flutter，把deviceToken发回去
              needToReply[0] = false;
            }
          }
        });
      }

      @Override
      public void onFailure(final String errorCode, final String errorMessage) {
        Log.e(TAG, "注册失败：-------->  " + "s:" + errorCode + ",s1:" + errorMessage);
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if(needToReply[0]) {
              Map<String, Object> userinfoMap = new HashMap<String, Object>();
              // On failure the method is "pushInit" instead of "deviceToken". The result joins the
              // code and the message with no separator, so code "x" and message "y" give the
              // prefix followed by "xy".
              userinfoMap.put("method", "pushInit");
              userinfoMap.put("result", "注册失败"+errorCode+errorMessage);
              reply.reply(userinfoMap); // 回复Flutter
              needToReply[0] = false;
            }
          }
        });
      }
    });
  }

  /**
   * Registers with callbacks that only log the outcome, and nothing is sent to Dart.
   */
  private void register() {
    if(mPushAgent == null){
      mPushAgent = PushAgent.getInstance(mContext);
    }
      mPushAgent.register(new IUmengRegisterCallback() {
                            @Override
                            public void onSuccess(String deviceToken) {
            //注册成功会返回device token
            Log.d(TAG, "**************deviceToken：-------->  " + deviceToken);
                            }

                            @Override
                            public void onFailure(String errorCode, String errorMessage) {
                                Log.d(TAG, "******************注册失败：-------->  " + "s:" + errorCode + ",s1:" + errorMessage);
                            }
                        });


  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the incoming handler is removed. The agent's message and click handlers set in
    // pushSettings stay in place and keep this channel reference.
    if (mMessageChannel != null) mMessageChannel.setMessageHandler(null);

  }
}
