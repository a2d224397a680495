/*
 * Bridges the Dart method channel "flutter_mot_upload_location" to the location SDK calls wrapped
 * by HyptsdkUtils. onMethodCall dispatches on the method name. init and registerMotMapManager set
 * up and authenticate the SDK. The start, stop, send, pause and restart calls convert the Dart
 * list of shipping notes with getShippingNote and pass it, with vehicle, driver and remark, to the
 * matching HyptsdkUtils method. Each SDK callback answers the Dart call once with a String map of
 * message and status, through success even on failure. The activity field supplies the Context and
 * Application for these calls, so it must be set before any of them.
 */
package com.example.flutter_mot_upload_location;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class FlutterMotUploadLocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  /// The MethodChannel used for the communication between Flutter and native Android
  private MethodChannel channel;
  /**
   * Every SDK branch of onMethodCall uses this field. It is passed as the Context, and it also
   * gives the Application for init and the package name for the app id fallback. It stays null
   * until registerWith or an activity attach callback sets it.
   */
  private Activity activity;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the one used on the Dart side; calls sent on any other name
    // never reach this handler.
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "flutter_mot_upload_location");
    channel.setMethodCallHandler(this);
  }

  // Registration for the old plugin API; equivalent to onAttachedToEngine.
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // Uses the same channel name as onAttachedToEngine, so Dart code works unchanged under either
    // registration path.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_mot_upload_location");
    // This instance never gets onAttachedToActivity, so it takes the activity from the registrar.
    FlutterMotUploadLocationPlugin plugin = new FlutterMotUploadLocationPlugin();
    plugin.activity = registrar.activity();
    channel.setMethodCallHandler(plugin);
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    // Taken again when the Activity is recreated for a config change. The detach callbacks leave it
    // unchanged.
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    // SDK calls made after a configuration change use this new Activity as their Context.
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {

  }
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Names are compared with equals in a fixed order, and a name that matches none of the
    // branches ends in notImplemented.
    String method = call.method;
    if ("getPlatformVersion".equals(method)) {
      // Answers at once with the OS release string, for example "Android 13". It needs no activity
      // and no SDK call.
      result.success("Android " + Build.VERSION.RELEASE);
    }else if("init".equals(method)){//仅限Android使用
      // HyptsdkUtils.init catches and only logs its own exceptions, so this branch replies
      // "success" whether or not the SDK initialised.
      HyptsdkUtils.init(activity.getApplication());
      result.success("success");
    }else if("registerMotMapManager".equals(method)){//鉴权
      // The package name is logged here and also serves as the fallback app id below.
      String packageName = activity.getApplication().getPackageName();
      Log.e("=====","registerMotMapManager:"+packageName);
      // call.argument returns null for a missing key, and these nulls are passed on to the SDK
      // unchanged.
      String environment = call.argument("environment");
      String andriodAppId = call.argument("andriodAppId");
      String andriodAppSecurity = call.argument("andriodAppSecurity");
      String andriodEnterpriseSenderCode = call.argument("andriodEnterpriseSenderCode");
      // TextUtils.isEmpty is true for both null and "", so an omitted or empty andriodAppId is
      // replaced by the package name, for example com.example.app.
      if (TextUtils.isEmpty(andriodAppId)){
        andriodAppId = packageName;
      }
      final AtomicReference<MethodChannel.Result> pendingResult = new AtomicReference<>(result);
      // The reply is sent later from the listener, not here, so this branch returns without
      // answering the channel.
      HyptsdkUtils.auth(activity, andriodAppId, andriodAppSecurity, andriodEnterpriseSenderCode, environment, new OnResultListener() {
        @Override
        public void onSuccess(List<ShippingNoteInfo> list) {
          try{
            Log.e("=====","registerMotMapManager--onSuccess");
            Map<String,String> resultMap = new HashMap<>();
            // Status "0" marks success, while failure replies put the SDK error code in status.
            // Dart callers therefore tell the two apart by status rather than by an error reply.
            resultMap.put("message","success");
            resultMap.put("status","0");
            // Each call keeps its own pending reply, taken and cleared in one step, so overlapping
            // calls are each answered and no later callback for the same call answers twice, which
            // the channel does not allow.
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            // An exception while building or sending the reply is only printed, so nothing
            // propagates back into the SDK callback.
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
          try{
            Log.e("=====","registerMotMapManager--onFailure--s:"+errorCode+",s1:"+errorMsg);
            Map<String,String> resultMap = new HashMap<>();
            // Failures still go through success, not result.error, with the code and message
            // folded into one message string. For example, code "5001" gives status "5001".
            resultMap.put("message","failure,errorCode:"+errorCode+",errorMsg:"+errorMsg);
            resultMap.put("status",errorCode);
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
      });
    }else if("startLocationWithShippingNoteInfos".equals(method)){//开始（启动）
      Log.e("=====","startLocationWithShippingNoteInfos--call");
      // shippingNoteInfos arrives as a list of maps from Dart. getShippingNote turns it into the
      // SDK array and yields an empty array when the key is missing.
      List<Object> shippingNoteInfos = call.argument("shippingNoteInfos");
      String driverName = call.argument("driverName");
      String vehicleNumber = call.argument("vehicleNumber");
      String remark = call.argument("remark");
      final AtomicReference<MethodChannel.Result> pendingResult = new AtomicReference<>(result);
      HyptsdkUtils.start(activity,vehicleNumber,driverName,remark,getShippingNote(shippingNoteInfos),new OnResultListener(){
        @Override
        public void onSuccess(List<ShippingNoteInfo> list) {
          try{
            Log.e("=====","startLocationWithShippingNoteInfos--onSuccess");
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","success");
            resultMap.put("status","0");
            // Only the first returned note's interval is reported, as a decimal string, so 60
            // becomes "60". A null or empty list gives "", so the key is present in every success
            // reply.
            if (list != null && list.size()>0){
              resultMap.put("interval",""+list.get(0).getInterval());
            }else{
              resultMap.put("interval","");
            }
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
          try{
            Log.e("=====","startLocationWithShippingNoteInfos--onFailure--s:"+errorCode+",s1:"+errorMsg);
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","failure,errorCode:"+errorCode+",errorMsg:"+errorMsg);
            resultMap.put("status",errorCode);
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
      });
    }else if("stopLocationWithShippingNoteInfos".equals(method)){//结束(停止)
      Log.e("=====","stopLocationWithShippingNoteInfos--call");
      // Uses the same argument keys and conversion as the start branch, but the success reply here
      // carries no interval key.
      List<Object> shippingNoteInfos = call.argument("shippingNoteInfos");
      String driverName = call.argument("driverName");
      String vehicleNumber = call.argument("vehicleNumber");
      String remark = call.argument("remark");
      final AtomicReference<MethodChannel.Result> pendingResult = new AtomicReference<>(result);
      HyptsdkUtils.stop(activity,vehicleNumber,driverName,remark,getShippingNote(shippingNoteInfos),new OnResultListener(){
        @Override
        public void onSuccess(List<ShippingNoteInfo> list) {
          try{
            Log.e("=====","stopLocationWithShippingNoteInfos--onSuccess");
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","success");
            resultMap.put("status","0");
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
          try{
            Log.e("=====","stopLocationWithShippingNoteInfos--onFailure--s:"+errorCode+",s1:"+errorMsg);
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","failure,errorCode:"+errorCode+",errorMsg:"+errorMsg);
            resultMap.put("status",errorCode);
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
      });

    }else if("sendLocationWithShippingNoteInfos".equals(method)){//发送定位
      Log.e("=====","sendLocationWithShippingNoteInfos--call");
      List<Object> shippingNoteInfos = call.argument("shippingNoteInfos");
      String driverName = call.argument("driverName");
      String vehicleNumber = call.argument("vehicleNumber");
      String remark = call.argument("remark");
      final AtomicReference<MethodChannel.Result> pendingResult = new AtomicReference<>(result);
      // send takes an OnSendResultListener, whose onFailure also receives a note list, so the
      // failure reply can carry an interval as well.
      HyptsdkUtils.send(activity,vehicleNumber,driverName,remark,getShippingNote(shippingNoteInfos),new OnSendResultListener(){
        @Override
        public void onSuccess(List<ShippingNoteInfo> list) {
          try{
            Log.e("=====","sendLocationWithShippingNoteInfos--onSuccess");
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","success");
            resultMap.put("status","0");
            if (list != null && list.size()>0){
              resultMap.put("interval",""+list.get(0).getInterval());
            }else{
              resultMap.put("interval","");
            }
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> list) {
          try{
            Log.e("=====","sendLocationWithShippingNoteInfos--onFailure--s:"+errorCode+",s1:"+errorMsg);
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","failure,errorCode:"+errorCode+",errorMsg:"+errorMsg);
            resultMap.put("status",errorCode);
            // list is null when HyptsdkUtils.send caught its own exception, which gives interval
            // "" here.
            if (list != null && list.size()>0){
              resultMap.put("interval",""+list.get(0).getInterval());
            }else{
              resultMap.put("interval","");
            }
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
      });

    }else if("pauseLocationWithShippingNoteInfos".equals(method)){//暂停
      Log.e("=====","pauseLocationWithShippingNoteInfos--call");
      List<Object> shippingNoteInfos = call.argument("shippingNoteInfos");
      String driverName = call.argument("driverName");
      String vehicleNumber = call.argument("vehicleNumber");
      String remark = call.argument("remark");
      // pause replies like stop, with no interval key on success or failure.
      final AtomicReference<MethodChannel.Result> pendingResult = new AtomicReference<>(result);
      HyptsdkUtils.pause(activity,vehicleNumber,driverName,remark,getShippingNote(shippingNoteInfos),new OnResultListener(){
        @Override
        public void onSuccess(List<ShippingNoteInfo> list) {
          try{
            Log.e("=====","pauseLocationWithShippingNoteInfos--onSuccess");
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","success");
            resultMap.put("status","0");
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
          try{
            Log.e("=====","stopLocationWithShippingNoteInfos--onFailure--s:"+errorCode+",s1:"+errorMsg);
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","failure,errorCode:"+errorCode+",errorMsg:"+errorMsg);
            resultMap.put("status",errorCode);
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
      });
    }else if("restartLocationWithShippingNoteInfos".equals(method)){//重启
      Log.e("=====","restartLocationWithShippingNoteInfos--call");
      List<Object> shippingNoteInfos = call.argument("shippingNoteInfos");
      String driverName = call.argument("driverName");
      String vehicleNumber = call.argument("vehicleNumber");
      String remark = call.argument("remark");
      final AtomicReference<MethodChannel.Result> pendingResult = new AtomicReference<>(result);
      // restart replies like start: on success it sends the interval from the first returned note,
      // and on failure it sends none.
      HyptsdkUtils.restart(activity,vehicleNumber,driverName,remark,getShippingNote(shippingNoteInfos),new OnResultListener(){
        @Override
        public void onSuccess(List<ShippingNoteInfo> list) {
          try{
            Log.e("=====","restartLocationWithShippingNoteInfos--onSuccess");
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","success");
            resultMap.put("status","0");
            if (list != null && list.size()>0){
              resultMap.put("interval",""+list.get(0).getInterval());
            }else{
              resultMap.put("interval","");
            }
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
          try{
            Log.e("=====","restartLocationWithShippingNoteInfos--onFailure--s:"+errorCode+",s1:"+errorMsg);
            Map<String,String> resultMap = new HashMap<>();
            resultMap.put("message","failure,errorCode:"+errorCode+",errorMsg:"+errorMsg);
            resultMap.put("status",errorCode);
            MethodChannel.Result reply = pendingResult.getAndSet(null);
            if (reply != null){
              reply.success(resultMap);
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
      });
    }else if("clearLocalStorage".equals(method)){//仅ios有此功能，Android无效果
      // There is no Android counterpart, and the reply is the boolean false rather than a status
      // map.
      Log.e("=====","clearLocalStorage--android has not this function");
      result.success(false);
    } else {
      result.notImplemented();
    }
  }

  /**
   * Converts each Dart map into a ShippingNoteInfo. Every value must be a String. Numeric fields
   * are parsed only when non-empty, so a missing or "" field leaves that setter uncalled. The
   * array is sized before parsing, so if a cast or parse throws, for example on sendCount "abc",
   * the exception is caught and the loop stops. That slot and all later ones stay null, while
   * earlier ones are kept.
   */
  private ShippingNoteInfo[] getShippingNote(List<Object> shippingNoteInfos){
    // A null list gives a zero-length array rather than null, so the SDK always receives an array.
    ShippingNoteInfo[] infos = new ShippingNoteInfo[shippingNoteInfos == null ? 0 : shippingNoteInfos.size()];
    try{
      if (shippingNoteInfos != null && shippingNoteInfos.size() > 0){
        for (int i = 0;i<shippingNoteInfos.size();i++) {
          ShippingNoteInfo shippingNote = new ShippingNoteInfo();
          // Assumes each element was decoded as a HashMap. Any other element type throws
          // ClassCastException, which the catch below handles.
          HashMap hashMap = (HashMap) shippingNoteInfos.get(i);

          String alreadySendCount = (String) hashMap.get("alreadySendCount");
          if (!TextUtils.isEmpty(alreadySendCount)){
            // For example, "3" sets 3, while a value that is not an integer throws
            // NumberFormatException.
            shippingNote.setAlreadySendCount(Integer.parseInt(alreadySendCount));
          }
          shippingNote.setEndCountrySubdivisionCode((String) hashMap.get("endCountrySubdivisionCode"));
          String sendCount = (String) hashMap.get("sendCount");
          if (!TextUtils.isEmpty(sendCount)){
            shippingNote.setSendCount(Integer.parseInt(sendCount));
          }
          shippingNote.setSerialNumber((String) hashMap.get("serialNumber"));
          shippingNote.setShippingNoteNumber((String) hashMap.get("shippingNoteNumber"));
          shippingNote.setStartCountrySubdivisionCode((String) hashMap.get("startCountrySubdivisionCode"));
          String startLongitude = (String) hashMap.get("startLongitude");
          if (!TextUtils.isEmpty(startLongitude)){
            // Coordinates parse as doubles, so "116.4" gives 116.4.
            shippingNote.setStartLongitude(Double.parseDouble(startLongitude));
          }
          String startLatitude = (String) hashMap.get("startLatitude");
          if (!TextUtils.isEmpty(startLatitude)){
            shippingNote.setStartLatitude(Double.parseDouble(startLatitude));
          }
          String endLongitude = (String) hashMap.get("endLongitude");
          if (!TextUtils.isEmpty(endLongitude)){
            shippingNote.setEndLongitude(Double.parseDouble(endLongitude));
          }
          String endLatitude = (String) hashMap.get("endLatitude");
          if (!TextUtils.isEmpty(endLatitude)){
            shippingNote.setEndLatitude(Double.parseDouble(endLatitude));
          }
          shippingNote.setStartLocationText((String) hashMap.get("startLocationText"));
          shippingNote.setEndLocationText((String) hashMap.get("endLocationText"));
          shippingNote.setEndLocationText((String) hashMap.get("endLocationText"));
          shippingNote.setDriverName((String) hashMap.get("driverName"));
          shippingNote.setVehicleNumber((String) hashMap.get("vehicleNumber"));
          String interval = (String) hashMap.get("interval");
          if (!TextUtils.isEmpty(interval)){
            // interval parses as a long, and a value beyond long range throws and ends parsing
            // like other bad input.
            shippingNote.setInterval(Long.parseLong(interval));
          }
          infos[i] = shippingNote;
        }
      }else{
        // An empty or null list is only logged here, and the empty array is still returned and
        // handed to the SDK.
        Log.e("=====","解析到的list为空。。。");
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    return infos;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only detaches the handler. activity is kept.
    channel.setMethodCallHandler(null);
  }
}
