/*
 * Bridges Flutter to Android features. Calls on the "zyb_android_channel" channel launch a WeChat
 * mini program, initialise SDKs, report permission, location-service and overlay states as "1"/"0"
 * strings, open settings pages, toggle keep-screen-on, and send start or stop intents to
 * PositionService. A second channel, "rongcheng_common/lifecycle_event", only sends: activity
 * lifecycle callbacks are forwarded to Flutter through it. onAttachedToEngine creates both
 * channels, and onAttachedToActivity supplies the activity and lifecycle that most branches rely
 * on. applyGpsPermission does not answer at once: its Result is parked in mResult and answered
 * later from onRequestPermissionsResult.
 */
package com.example.rongcheng_flutter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.security.realidentity.RPVerify;
import com.example.rongcheng_common.JumpPermissionManagement;
import com.example.rongcheng_common.PermissionsChecker;
import com.hdgq.locationlib.LocationOpenApi;
import com.pelmelix.zy.truckbroker.service.PositionService;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,ActivityAware, PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener, DefaultLifecycleObserver {
    /**
     * Runtime class name, used as the tag for every log call in this class.
     */
    private String TAG = getClass().getName();
    /**
     * Outgoing channel for lifecycle events. It is created in createChannel and set to null in
     * onDetachedFromEngine, and sendLifecycleEvent sends nothing while it is null.
     */
    MethodChannel mEventChannel;
    /**
     * Set in onAttachedToActivity; nearly every method-call branch uses it as the Context for SDK
     * calls, permission checks and starting activities or services.
     */
    private Activity activity;
    private Lifecycle lifecycle;
    /**
     * Pending answer for applyGpsPermission, held until the permission callback with request code
     * 0 arrives.
     */
    private MethodChannel.Result mResult;
    /**
     * Permission groups for the status queries; a group counts as granted ("1") only when
     * lacksPermissions reports nothing missing.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The binding must be stored before createChannel runs, because createChannel reads its
        // messenger; swapping these lines would dereference a null binding.
        this.mFlutterPluginBinding=flutterPluginBinding;
        // The Dart side must use this exact channel name, or its calls never reach onMethodCall.
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zyb_android_channel");
        channel.setMethodCallHandler(this);
        createChannel();
    }
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Registering here routes the result of applyGpsPermission's request to
        // onRequestPermissionsResult.
        binding.addRequestPermissionsResultListener(this);
        lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding);
        // Observing the activity lifecycle makes onResume, onPause and onDestroy fire, and these
        // forward events to Flutter.
        lifecycle.addObserver(this);
        Log.e(TAG, "初始化成功。。。。");
        if(activity!=null){
            Log.e(TAG, "activity不为空。。。");
        }else{
            Log.e(TAG, "activity竟然为空。。。。");
        }
    }

    FlutterPlugin.FlutterPluginBinding mFlutterPluginBinding;
    /**
     * Uses the same messenger as the main channel, but no handler is set, so this channel only
     * sends calls to Flutter.
     */
    public void createChannel() {
        mEventChannel = new MethodChannel(this.mFlutterPluginBinding.getBinaryMessenger(),
                "rongcheng_common/lifecycle_event"
        );
    }
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach;
        // onReattachedToActivityForConfigChanges then re-runs onAttachedToActivity with the new
        // binding, adding the observer and listener again.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
    @Override
    public void onDetachedFromActivity() {
        // Removing the observer stops lifecycle events after detach. The activity field is still
        // kept, so calls arriving later use the old activity, unless a config change reattaches.
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
    }
    /**
     * Dispatches on the method name. Unknown names get notImplemented. Branches that only start
     * something (RPSDK_init, mot_init, gotoSystemSettingsPage, setAppBrightScreen,
     * setSuspensionFrameStatus) answer "success".
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.e(TAG, "call.method:" + call.method);
        if (call.method.equals("getPlatformVersion")) {
            Log.e(TAG, "获取版本号....");
            // The answer is a fixed prefix plus the OS release, e.g. "Android0000 13" when RELEASE
            // is "13".
            result.success("Android0000 " + android.os.Build.VERSION.RELEASE);
        }else if(call.method.equals("launchWxMiniProgram")){
            Log.e(TAG, "微信小程序....");
            try {
                String id = call.argument("id");
                String pagePath = call.argument("path");
                String type = call.argument("type");
                // A missing or blank type defaults to "0". A value that is not an integer makes
                // parseInt throw; the catch below logs it and answers with an error.
                if(type==null || type.trim().isEmpty()){
                    type="0";
                }
                Log.e(TAG, "type:"+type+"  id:"+id+" pagePath: "+pagePath);
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, "");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = id; // 填小程序原始id
                req.path =pagePath;                  //拉起小程序页面的可带参路径
                // With no type given this is parseInt("0") = 0; "2" gives 2.
                req.miniprogramType = Integer.parseInt(type);// 可选打开 开发版，体验版和正式版
                // Flutter receives the boolean returned by sendReq, not the string "success".
                result.success(iwxapi.sendReq(req));
            }catch (Exception e){
                Log.e(TAG, "打开微信抛出的异常 - "+e.toString());
                result.error("error", e.toString(), null);
            }
        }else if(call.method.equals("RPSDK_init")){
            Log.e(TAG, "RPSDK_init....");
            RPVerify.init(activity);
            result.success("success");
        }else if(call.method.equals("mot_init")){
            Log.e(TAG, "mot_init....");
            LocationOpenApi.init(activity.getApplication());
            result.success("success");
        }else if(call.method.equals("getGpsPermissionStatus")){
            Log.e(TAG, "getGpsPermissionStatus");
            // Every status query answers a String, "1" or "0", rather than a boolean.
            String authStatus = "0";
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(activity);
            // 权限检测
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !mPermissionsChecker.lacksPermissions(PERMISSIONS_LOCATION)) {
                authStatus = "1";
            }
            result.success(authStatus);
            Log.e(TAG, "getGpsPermissionStatus "+" status:"+authStatus);
        }else if(call.method.equals("getGpsServiceStatus")){
            Log.e(TAG, "getGpsServiceStatus");
            String serviceStatus = "0";
            // true when either the GPS or the network provider is on, so "1" does not mean GPS
            // specifically.
            boolean isservice = isLocServiceEnable(activity);
            if(isservice){
                serviceStatus = "1";
            }
            result.success(serviceStatus);
            Log.e(TAG, "getGpsServiceStatus "+" status:"+serviceStatus);
        }else if(call.method.equals("getCameraPermissionStatus")){
            Log.e(TAG, "getCameraPermissionStatus");
            String authStatus = "0";
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(activity);
            // 权限检测
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !mPermissionsChecker.lacksPermissions(PERMISSIONS_CAMERA)) {
                authStatus = "1";
            }
            result.success(authStatus);
            Log.e(TAG, "getCameraPermissionStatus "+" status:"+authStatus);
        }else if(call.method.equals("getStoragePermissionStatus")){
            Log.e(TAG, "getStoragePermissionStatus");
            String authStatus = "0";
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(activity);
            // 权限检测
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !mPermissionsChecker.lacksPermissions(PERMISSIONS_STORAGE)) {
                authStatus = "1";
            }
            result.success(authStatus);
            Log.e(TAG, "getStoragePermissionStatus "+" status:"+authStatus);
        }else if(call.method.equals("gotoSystemSettingsPage")){
            // Only "1", "2" and "3" open anything; any other value, or none, still answers
            // "success".
            String type = call.argument("type");
            if("1".equals(type)){//去应用的权限设置界面
                Intent intent = new Intent();
                // NEW_TASK makes the settings screen start as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                Uri uri = Uri.fromParts("package",activity.getPackageName(),null);
                intent.setData(uri);
                activity.startActivity(intent);
            }else  if("2".equals(type)){//去位置服务设置界面
                Intent intent_location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent_location.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent_location);
            }else  if("3".equals(type)){//去权限设置
                JumpPermissionManagement.goToSetting(activity);
            }
            result.success("success");
        }else if(call.method.equals("setAppBrightScreen")){
            String type = call.argument("type");
            // Any type other than "1", null included, clears the keep-screen-on flag.
            if("1".equals(type)) {
                //应用运行时，保持屏幕高亮，不锁屏
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }else{
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            result.success("success");
        }else if(call.method.equals("startLocTrack")){
            Log.e(TAG, "开启轨迹服务....");
            // The decoded maps are cast to Serializable to fit in the Bundle; a null map is logged
            // through toString just below.
            Map ownParams = call.argument("ownParams");
            Log.e(TAG, ownParams.toString());
            Map headers = call.argument("headers");
            Log.e(TAG, headers.toString());
            String baseUrl = call.argument("baseUrl");
            Intent intent_service = new Intent(activity.getApplicationContext(), PositionService.class);
            intent_service.putExtra("baseUrl", baseUrl);

            Bundle bundle = new Bundle();
            bundle.putSerializable("ownParams", (Serializable) ownParams);
            bundle.putSerializable("headers", (Serializable) headers);
            intent_service.putExtras(bundle);

            // The action string tells apart the three intents sent to PositionService:
            // start_loc_track, stop_loc_track and start_mot_send_track.
            intent_service.setAction("start_loc_track");
            // From API 26 a background start must use startForegroundService, and Android then
            // expects the service to call startForeground within a few seconds.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                activity.startForegroundService(intent_service);
            }else{
                activity.startService(intent_service);
            }
            result.success("success");
        }else if(call.method.equals("stopLocTrack")){
            Log.e(TAG, "停止轨迹服务....");
            Intent intent_stop = new Intent(activity, PositionService.class);
            intent_stop.setAction("stop_loc_track");
            // The stop request also goes through startForegroundService on API 26+, so
            // PositionService receives the stop action as an ordinary start command.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                activity.startForegroundService(intent_stop);
            }else{
                activity.startService(intent_stop);
            }
            result.success("success");
        }else if(call.method.equals("applyGpsPermission")){
            // The answer is deferred: request code 0 here must match the check in
            // onRequestPermissionsResult, which answers mResult.
            this.mResult = result;
            ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, 0);
        }else if(call.method.equals("getSuspensionFrameStatus")){
            Log.e(TAG, "getSuspensionFrameStatus 666666666666666666666666666666");
            String authStatus = "0";
            try {
                // canDrawOverlays exists only from API 23, so older versions keep "0"; any
                // exception is printed and the query still answers.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(Settings.canDrawOverlays(activity)){
                        authStatus = "1";
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            result.success(authStatus);
            Log.e(TAG, "getSuspensionFrameStatus 777777777777777777"+"status:"+authStatus);
        }else if(call.method.equals("setSuspensionFrameStatus")){
            try {
                // Below API 23 nothing is opened, but the call still answers "success".
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    Intent intent_other = new Intent();
                    intent_other.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    activity.startActivity(intent_other);
                }
                result.success("success");
            }catch (Exception e){
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }
        }else if(call.method.equals("sendMotTrack")){
            Log.i(TAG,"sendMotTrack....");
            Map params = call.argument("params");
            Map authData = call.argument("authData");
            String vehicleNumber = call.argument("vehicleNumber");
            String driverName = call.argument("driverName");
            String remark = call.argument("remark");
            Map ownParams = call.argument("ownParams");
            Map headers = call.argument("headers");
            String baseUrl = call.argument("baseUrl");
            // interval travels as a String; it is not parsed here.
            String interval = call.argument("interval");
            Intent intent_send = new Intent(activity.getApplicationContext(), PositionService.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("params", (Serializable) params);
            bundle.putSerializable("authData", (Serializable) authData);
            bundle.putString("vehicleNumber", vehicleNumber);
            bundle.putString("driverName", driverName);
            bundle.putString("remark", remark);
            bundle.putString("interval", interval);
            // The tracking target is optional: with baseUrl null or "", only params, authData and
            // the four strings reach the service, and ownParams and headers are left out.
            if(!TextUtils.isEmpty(baseUrl)) {
                intent_send.putExtra("baseUrl", baseUrl);
                bundle.putSerializable("ownParams", (Serializable) ownParams);
                bundle.putSerializable("headers", (Serializable) headers);
            }
            intent_send.putExtras(bundle);
            intent_send.setAction("start_mot_send_track");
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                activity.startForegroundService(intent_send);
            }else{
                activity.startService(intent_send);
            }
            result.success("success");
        }else {
            // Any method name not matched above falls through to here.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the lifecycle channel is torn down here.
        if (mEventChannel != null) {
            mEventChannel.setMethodCallHandler(null);
            mEventChannel = null;
        }
    }
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        Log.e(TAG, "MethodCallHandlerImpl onCreate");

    }
    private synchronized void registerListener() {

    }
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "MethodCallHandlerImpl onStart");
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.e(TAG, "MethodCallHandlerImpl onResume");
        if (activity != null) {
            activity.getIntent();
        }
        sendLifecycleEvent("onResume","","","");
        registerListener();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Log.i(TAG, "MethodCallHandlerImpl onPause");
        sendLifecycleEvent("onPause","","","");

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "MethodCallHandlerImpl onStop");
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        Log.i(TAG, "MethodCallHandlerImpl onDestroy");
        sendLifecycleEvent("onDestroy","","","");
    }
    /**
     * Flutter gets an empty map as the argument for "onResume" and null for every other event.
     * Nothing is sent once the channel has been cleared.
     */
    public void sendLifecycleEvent(String event,String str1,String str2,String str3){
        if (this.mEventChannel != null) {
            if("onResume".equals(event)){
                HashMap map=new HashMap();
                mEventChannel.invokeMethod(event, map);
            }else {
                mEventChannel.invokeMethod(event, null);
            }
        }
    }

    /**
     * Example: GPS off and network location on gives false || true = true, which
     * getGpsServiceStatus reports as "1".
     */
    public boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try{
            // The callback rechecks the granted permissions with PermissionsChecker instead of
            // reading grantResults, so "1" means the full location group is held now.
            if (requestCode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e(TAG,"申请定位进入回调中");
                String authStatus = "0";
                PermissionsChecker mPermissionsChecker = new PermissionsChecker(activity);
                if (!mPermissionsChecker.lacksPermissions(PERMISSIONS_LOCATION)) {
                    Log.e(TAG,"申请定位进入回调中有权限开始定位");
                    authStatus = "1";
                }
                // mResult is cleared once answered, so a later callback with code 0 does not answer
                // the same result again, which the Flutter engine rejects.
                if(mResult!=null){
                    mResult.success(authStatus);
                    mResult = null;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true for every request code, and any exception above is printed, not passed on.
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }
}
