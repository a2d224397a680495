package com.pelmelix.flutter.flutter_wechat_plugin;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * WeChat plugin on "flutter_wechat_plugin": registerApp keeps the app id for
 * FlutterWXEntryActivity, and callbackResult hands WeChat's answers to Dart as "onResp".
 */
public class FlutterWechatPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String TAG = "FlutterWechatPlugin";
    /**
     * These are static so the static methods reach the last attached engine. A later attach
     * replaces the channel.
     */
    private static MethodChannel channel;
    private static String wxAppId;
    private Context context;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_wechat_plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("registerApp")) {
            // This is null when Dart sends no "appId".
            wxAppId = call.argument("appId");
            Log.d(TAG, "registerApp appId:" + wxAppId);
            // Dart receives the boolean that registerApp returns.
            result.success(WXAPIFactory.createWXAPI(context, wxAppId, true).registerApp(wxAppId));
        } else {
            result.notImplemented();
        }
    }

    /**
     * The static channel and app id are left as they are.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

    /**
     * Null until Dart calls registerApp.
     */
    public static String getWxAppId() {
        return wxAppId;
    }

    // Sends a WeChat answer to Dart; nothing is sent if no engine has attached the plugin yet.
    public static void callbackResult(Map<String, String> result) {
        if (channel != null) {
            channel.invokeMethod("onResp", result);
        }
    }
}
