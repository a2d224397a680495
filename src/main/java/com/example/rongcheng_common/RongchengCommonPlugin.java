/*
 * Bridges a Flutter app to Android services. Named calls on the "rongcheng_common" MethodChannel
 * go to onMethodCall, which answers most status queries with "0" or "1" strings. The
 * "PushEventChannelPlugin" EventChannel turns push broadcasts into maps for Dart through one
 * static receiver. Nearly every call works on the activity captured in onAttachedToActivity, and
 * receivers registered there are unregistered in onDetachedFromActivity. Two flows span several
 * methods: applyGpsPermission stores its Result until onRequestPermissionsResult answers it, and
 * initMainSdk sends a broadcast that MyBroadcastReceiver turns into the SDK setup.
 */
package com.example.rongcheng_common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.example.rongcheng_flutter.ToolsUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class RongchengCommonPlugin implements FlutterPlugin, MethodCallHandler ,
        ActivityAware,PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {

    /**
     * Action of the push broadcasts that the shared receiver listens for. The sender puts an
     * "eventType" extra, plus extras that depend on the type, into each broadcast.
     */
    public static final String ACTION_VEHICLE_LOCATION_RECEIVED = "com.pelmelix.zy.truckbroker.push";
    private String TAG = getClass().getName();
    private Activity activity;
    /**
     * Result of the pending applyGpsPermission call. onRequestPermissionsResult answers it and
     * clears it. Only one can be held, so a second call before the callback replaces the first.
     */
    private MethodChannel.Result mResult;
    private EventChannel eventChannel;

    /**
     * Channel name that the Dart side must use to listen for push events.
     */
    private static String CHANNEL = "PushEventChannelPlugin"; //基础通道(基础通信数据传输)
    /**
     * These eventType values decide which extras getInstance copies into the event map.
     */
    public static final String PUSH_TYPE_TOKEN = "pushToken";
    public static final String PUSH_TYPE_MYMESSAGE = "pushMymessage";
    public static final String PUSH_TYPE_CONTENT = "pushContent";

    /**
     * Static, so one receiver is shared by every plugin instance in the process until removeBroad
     * clears it.
     */
    private static BroadcastReceiver broadcastReceiver;
    private static final String INIT_SDK_ACTION = "initSdkAction";

    /**
     * Non-null only while registered, which is how onDetachedFromActivity knows whether to
     * unregister it.
     */
    private MyBroadcastReceiver mReceiver = null;
    private EventChannel.EventSink pushEvents; // 推送事件的sink，取消监听时置空
    private PermissionsChecker permissionsChecker;
    /**
     * Each group counts as granted only when lacksPermissions reports none of its entries missing.
     */
    private static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    private static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one the Dart side calls on.
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "rongcheng_common");
        channel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // The receiver is built from the events argument, so it is registered before
                // pushEvents is assigned.
                RongchengCommonPlugin.this.addBroad(events);
                pushEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                // removeBroad runs before pushEvents is cleared because it only unregisters while
                // pushEvents is non-null.
                RongchengCommonPlugin.this.removeBroad();
                pushEvents = null;
            }
        });

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Most branches of onMethodCall use this field, so they need an attached activity.
        activity = binding.getActivity();
        // Without this registration, onRequestPermissionsResult would never see the answer to
        // applyGpsPermission.
        binding.addRequestPermissionsResultListener(this);
        Log.e(TAG, "初始化成功。。。。");
        if (activity != null) {
            Log.e(TAG, "activity不为空。。。");
        } else {
            Log.e(TAG, "activity竟然为空。。。。");
        }
        if (activity != null && !activity.isFinishing()) {//判断此时activity
            Log.e(TAG, "开始初始化广播");
            // A new receiver is made on each attach, because detach unregisters the old one and
            // sets it to null.
            mReceiver = new MyBroadcastReceiver();
            // 将广播和 intentFilter 绑定起来
            IntentFilter intentFilter = new IntentFilter(INIT_SDK_ACTION);
            // The receiver answers initMainSdk's INIT_SDK_ACTION broadcast. It is unregistered in
            // onDetachedFromActivity.
            activity.registerReceiver(mReceiver, intentFilter);
        }
        // 配置变化重建activity后，仍在监听的推送广播重新注册到新的activity
        if (pushEvents != null) {
            addBroad(pushEvents);
        }
    }

    /**
     * Dispatches on call.method through a chain of string comparisons, and any unknown name gets
     * notImplemented. Status queries answer "1" for granted or enabled and "0" otherwise.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {

        if (call.method.equals("getPlatformVersion")) {
            Log.e(TAG, "获取版本号....");
            // Answers the release with an "Android0000 " prefix, which platformVersion leaves out.
            result.success( "Android0000 " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("launchAliAuth")) {
            Log.e(TAG, "打开人像识别。。。。");
            try {
                // 领取到的ticket
                String token = call.argument("token");
                // The activity check only picks a log line, and personalAuth runs either way. The
                // token itself is masked in the log.
                if (activity != null) {
                    Log.e(TAG, "得到的token - " + (TextUtils.isEmpty(token) ? "empty" : "***"));
                } else {
                    Log.e(TAG, "activity为空。。。。");
                }
                //启动刷脸页面
                personalAuth(token, result);
            } catch (Exception e) {
                // An exception here is only logged. Unlike the mini program branch, this catch
                // sends no error to Dart.
                Log.e(TAG, "打开人脸识别抛出的异常 - " + e.toString());
            }
        } else if (call.method.equals("launchWxMiniProgram")) {
            Log.e(TAG, "微信小程序....");
            IWXAPI api;
            try {
                String wxId = call.argument("id");
                String pagePath = call.argument("path");
                String type = call.argument("type");
                // If type is missing or blank it becomes "0", and parseInt then gives miniprogram
                // type 0. A type that is not a number throws, and the catch answers with an error.
                if (type == null || type.trim().isEmpty()) {
                    type = "0";
                }
                Log.e(TAG, "type:" + type + "  id:" + wxId + " " + "pagePath: " + pagePath);
                // The API object is created with the current activity and the app id string. Its
                // sendReq return value becomes the boolean answered to Dart.
                api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID"); // 这里填微信分配给您的appid即可
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = wxId; // 这里填写小程序的原始ID(在小程序管理后台查看)
                req.path = pagePath; // 若跳转到指定页面，在这里填写路径（不传跳转到首页）
                // For example, type "2" gives miniprogramType 2.
                req.miniprogramType = Integer.parseInt(type); // 可选打开，开发版，体验版和正式版
                // Dart gets whether the request was sent, or an error from the catch.
                result.success(api.sendReq(req));
            } catch (Exception e) {
                Log.e(TAG, "打开微信抛出的异常 - " + e.toString());
                result.error("error", e.toString(), null);
            }
            ///微信小程序 end
        } else if (call.method.equals("installApk")) {
            Log.e(TAG, "安装 apk");
            String path = call.argument("filePath");
            // A null filePath makes the File constructor throw a NullPointerException, which
            // reaches Dart as an error.
            File file = new File(path);
            // The file and the current activity go to Utils.installApk, and "success" is answered
            // as soon as that call returns.
            Utils.installApk(file, activity);
            result.success("success");
        } else if (call.method.equals("getGpsPermissionStatus")){
            //定位权限状态
            Log.e(TAG, "getGpsPermissionStatus");
            // Starts at "0". On API levels below 23 the answer is always "1". On 23 and up it is
            // "1" only when neither fine nor coarse location is missing.
            String status = "0";
            PermissionsChecker permissionsChecker = new PermissionsChecker(activity);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !permissionsChecker.lacksPermissions(PERMISSIONS_LOCATION)) {

                status = "1";
            }
            result.success(status);
            Log.e(TAG, "getGpsPermissionStatus  status:" + status);

        }else if (call.method.equals("getGpsServiceStatus")){
            Log.e(TAG, "getGpsServiceStatus");
            String status = "0";
            // "1" when either the GPS or the network provider is enabled.
            boolean isEnable = isLocServiceEnable(activity);
            Log.e(TAG, "getGpsServiceStatus isEnable:" + isEnable);
            if (isEnable) {
                status = "1";
            }
            result.success(status);
            Log.e(TAG, "getGpsServiceStatus  status:" + status);
            //定位 end
        }else if (call.method.equals("getCameraPermissionStatus")){
            //相机权限状态
            Log.e(TAG, "getCameraPermissionStatus");
            String status = "0";
            PermissionsChecker permissionsChecker = new PermissionsChecker(activity);
            // Same rule as the location check, applied to the camera permission alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !permissionsChecker.lacksPermissions(PERMISSIONS_CAMERA)) {

                status = "1";
            }
            result.success(status);
            Log.e(TAG, "getCameraPermissionStatus  status:" + status);
        }else if (call.method.equals("getStoragePermissionStatus")) {
            Log.e(TAG, "getStoragePermissionStatus");
            String status = "0";
            PermissionsChecker permissionsChecker = new PermissionsChecker(activity);
            // Both read and write storage must be present for "1".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !permissionsChecker.lacksPermissions(PERMISSIONS_STORAGE)) {
                status = "1";
            }
            result.success(status);
            Log.e(TAG, "getStoragePermissionStatus  status:" + status);
            //相册权限 end
        }else if (call.method.equals("gotoSystemSettingsPage")) {
            // The type is compared with "1".equals and the like, so a null type matches nothing
            // and still gets "success".
            String type = call.argument("type");
            Log.e(TAG, "gotoSystemSettingsPage  type:" + type);

            // Type "1" opens this app's details page, "2" the location source settings, "3" the
            // permission page chosen by JumpPermissionManagement, and "4" sends the
            // floating-window broadcast. Any other value does nothing. Every type is answered
            // with "success".
            if ("1".equals(type)) {
                Log.e(TAG, "gotoSystemSettingsPage 跳转到系统应用信息页面");
                //跳转到系统应用信息页面
                Intent localIntent = new Intent();
                // The flag is set because the intent is started with NEW_TASK.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's package name selects which app's details page
                // opens.
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(localIntent);
            } else if("2".equals(type)){
                Log.e(TAG, "gotoSystemSettingsPage 跳转到定位服务");
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }else if("3".equals(type)){
                Log.e(TAG, "gotoSystemSettingsPage 跳转到权限页面");
                JumpPermissionManagement.goToSetting(activity);
            }else if("4".equals(type)){
                //通知悬浮窗操作
                Intent intent = new Intent();
                // The broadcast carries only the action and no extras, so whatever handles it acts
                // on the action alone.
                intent.setAction("zy.wccyr.floatingWindow");// 发广播
                activity.sendBroadcast(intent);
                Log.e(TAG, "悬浮窗操作发广播zy.wccyr.floatingWindow 已发");
            }
            result.success("success");
        }else if (call.method.equals("setAppBrightScreen")) {
                // Only "1" keeps the screen on. Any other value, including null, clears the flag.
                String type = call.argument("type");
                // The flag is set on this activity's window, so it only affects that window.
                if ("1".equals(type)) {
                    //保持屏幕常亮
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    //取消屏幕常亮
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                result.success("success");
        }else if (call.method.equals("applyGpsPermission")) {
            //定位申请权限
            mResult = result;
            // Request code 0 must match the check in onRequestPermissionsResult. The Result is
            // answered there, not here.
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_LOCATION,
                    0);

        }else if (call.method.equals("getSuspensionFrameStatus")) {
            Log.e(TAG, "getSuspensionFrameStatus");
            String status = "0";
            try {
                // If this throws, status stays "0" and success is still answered after the catch.
                boolean isEnable = Utils.canDrawOverlays(activity);  //返回true，则有权限
                if (isEnable) {
                    status = "1";
                }
                Log.e(TAG, "getSuspensionFrameStatus status:" + status);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getSuspensionFrameStatus 出异常了");
            }
            result.success(status);
            Log.e(TAG, "getSuspensionFrameStatus");
            ///悬浮窗权限 end
        } else if (call.method.equals("setSuspensionFrameStatus")) {
            try {
                // Any exception from Utils.getSuspendedPermission reaches Dart as result.error.
                Utils.getSuspendedPermission(activity);
                result.success("success");
            } catch (Exception e) {
                e.printStackTrace();
                result.error("error", e.toString(), null);
            }
        }else if (call.method.equals("getPhoneBrand")) {
            // The brand is lowercased when present; for example, "ABC" becomes "abc".
            String phoneBbrand = Build.BRAND;//phone
            if(!TextUtils.isEmpty(phoneBbrand)){
                phoneBbrand = phoneBbrand.toLowerCase();
            }
            // When RomUtils.isHarmonyOs is true, "hongmeng" replaces the brand whatever it was.
            if (RomUtils.isHarmonyOs()) {
                phoneBbrand = "hongmeng";
            }
            Log.e(TAG,"phoneBbrand:"+phoneBbrand);
            result.success(phoneBbrand);
        }else if (call.method.equals("platformVersion")) {
            Log.e(TAG, "获取版本号....");
            //获取android的版本号
            String platformVersion = Build.VERSION.RELEASE;
            Log.e(TAG, "获取版本号....platformVersion:" + platformVersion);
            result.success(platformVersion);
        }else if (call.method.equals("setAgreeProtocolStatus")) {
            Log.e(TAG, "进入设置是否同意隐私协议状态");
            //设置同意隐私协议的状态
            String status = call.argument("status");
            Log.e(TAG, "设置是否同意隐私协议状态为" + status);
            // The status string may be null and is passed on to ToolsUtils as it is.
            ToolsUtils.setIsAgreeProtocolStatus(activity, status);
            result.success("success");
        }else if(call.method.equals("initMainSdk")){
            Log.e(TAG, "初始化MainSdk");
            Intent intent = new Intent();
            intent.setAction(INIT_SDK_ACTION);
            // This only sends the INIT_SDK_ACTION broadcast; MyBroadcastReceiver, registered in
            // onAttachedToActivity, does the SDK setup.
            activity.sendBroadcast(intent);
            // sendBroadcast returns before receivers run, so "success" means the broadcast was
            // sent, not that setup has finished.
            result.success("success");
        }else {
            // Dart sees a not-implemented error for any method name not matched above.
            result.notImplemented();
        }
    }

    // 判断定位是否开启，OK的话返回true
    private boolean isLocationEnabled() {
        // On KitKat and later it reads LOCATION_MODE, and a missing setting counts as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure
                        .LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat, a non-empty list of allowed providers counts as enabled.
            String locationProviders = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 人脸认证
     *
     * @param token  RPVerify.start SDK的入参，由开发者的服务端提供
     */
    public void personalAuth(String token,Result result){
        // init is called before start on the same activity. The Result is answered only from
        // onFinish.
        RPVerify.init(activity);
        RPVerify.start(activity, token, new RPEventListener() {
            @Override
            public void onFinish(RPResult rpResult,String status,String flag) {
                Log.d(TAG,"status:" + status);
                Log.d(TAG,"flag:" + flag);
                Log.d(TAG,"rpResult code:"+rpResult.code);
                Log.d(TAG,"rpResult message:"+rpResult.message);
                Map<String, String> stringMap = new HashMap<String, String>();
                // The state entry is the result code as a string, so code 1 becomes "1". errorCode
                // holds the SDK message.
                stringMap.put("state", String.valueOf(rpResult.code));
                stringMap.put("errorCode", rpResult.message);
                result.success(stringMap);

            }
        });
    }
    ///阿里云人脸识别 end

    private void addBroad(EventChannel.EventSink events) {
        // Registers the shared receiver on the activity; removeBroad unregisters it on cancel and
        // on activity detach. With activity still null this call fails.
        ContextCompat.registerReceiver(activity, createPushReceiver(events),
                new IntentFilter(ACTION_VEHICLE_LOCATION_RECEIVED), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // 注销推送广播；清空共享的receiver，下次监听用新的sink重新创建
    private void removeBroad() {
        // Both must be set. After unregistering, the static receiver is cleared so the next
        // getInstance builds one bound to the new sink.
        if (pushEvents != null && broadcastReceiver != null) {
            activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }


    private BroadcastReceiver createPushReceiver(final EventChannel.EventSink events) {
        // Delegates to the static getInstance, so the receiver is shared rather than built per
        // call.
        return getInstance(events);
    }

    /**
     * The receiver is stored in a static field until removeBroad clears it, and it keeps the
     * EventSink it was created with; the next listen after a cancel or detach gets a new one.
     */
    public static BroadcastReceiver getInstance(final EventChannel.EventSink events) {
        // Double-checked locking on BroadcastReceiver.class. If a receiver already exists, the
        // events argument is ignored and the existing receiver is returned.
        if (broadcastReceiver == null) {
            synchronized (BroadcastReceiver.class) {
                if (broadcastReceiver == null) {
                    broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Log.e("9999999999","初始化成功。。。。BroadcastReceiver");
                            // The map always holds eventType, even when it is null, and an unknown
                            // type sends eventType alone.
                            if (ACTION_VEHICLE_LOCATION_RECEIVED.equals(intent.getAction())) {
                                String eventType = intent.getStringExtra("eventType");
                                Map<String, String> stringMap = new HashMap<String, String>();
                                stringMap.put("eventType", eventType);
                                // For example, a "pushContent" broadcast yields eventType, sound
                                // and message.
                                if (RongchengCommonPlugin.PUSH_TYPE_CONTENT.equals(eventType)) {
                                    String sound = intent.getStringExtra("sound");
                                    String message = intent.getStringExtra("message");
                                    stringMap.put("sound", sound);
                                    stringMap.put("message", message);
                                }
                                if (RongchengCommonPlugin.PUSH_TYPE_TOKEN.equals(eventType)) {
                                    String token = intent.getStringExtra("deviceToken");
                                    stringMap.put("deviceToken", token);
                                }
                                if (RongchengCommonPlugin.PUSH_TYPE_MYMESSAGE.equals(eventType)) {
                                    String message = intent.getStringExtra("message");
                                    stringMap.put("message", message);
                                }
                                // Sends to the sink captured when the receiver was created.
                                events.success(stringMap);
                            }
                        }
                    };
                }
            }
        }
        return broadcastReceiver;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {//返回时调用
        // Reattaching reuses the full attach path, which adds the permission listener again and
        // re-registers the push receiver from pushEvents.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {//进入其它页面时候调用
        // A config-change detach does the same teardown as a full detach, so no receiver stays on
        // the old activity.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        // pushEvents is left set here, which lets the next attach register a push receiver with
        // the same sink.
        if (mReceiver != null) {
            activity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        removeBroad();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

    }

    /**
     * 判断GPS 是否开启
     *
     * @param context
     * @return true 表示开启
     */
    @SuppressLint("LongLogTag")
    public boolean isLocServiceEnable(Context context) {
        // True when either the GPS or the network provider is enabled, and only that case is
        // logged.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            Log.e(TAG, "getGpsServiceStatus gps:" + gps + ",network:" + network);
            return true;
        }

        return false;
    }

    //广播处理
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MyBroadcastReceiver", "接收到了广播，可在此做处理");
            // The SDK setup runs with the receiver's context, on the broadcast's delivery.
            ToolsUtils.initMainApplicationSdk(context);
        }
    }  //广播处理 end

    //处理权限申请返回结果
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Only request code 0 on API 23 and up is handled, and it re-checks the permissions
            // with PermissionsChecker rather than reading grantResults.
            if (requestCode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e(TAG, "申请定位进入回调中");
                String status = "0";
                PermissionsChecker permissionsChecker = new PermissionsChecker(activity);
                if (!permissionsChecker.lacksPermissions(PERMISSIONS_LOCATION)) {
                    status = "1";
                    Log.e(TAG, "申请定位进入回调中有权限开始定位");
                }
                // mResult is cleared after answering so a later callback cannot answer the same
                // Result twice.
                if (mResult != null) {
                    mResult.success(status);
                    mResult = null;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True is returned for every request code, including codes this plugin did not request.
        return true;//不再分发
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for every result without inspecting it.
        return true;

    }
    //处理权限申请返回结果 end
}
