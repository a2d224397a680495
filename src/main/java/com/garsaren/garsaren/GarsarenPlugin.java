/*
 * Connects a Flutter method channel named "garsaren" to an analytics SDK. A Dart call arrives in
 * onMethodCall, which checks its argument list, picks a helper by method name and replies on the
 * channel. Each helper reads positional values out of the list and passes event names through
 * assertEventName, and endTrack also passes its properties through assertProperties. The helpers
 * then call the SDK singleton. Registration goes through onAttachedToEngine, which keeps the
 * channel in a field, or through registerWith, which does not.
 */
package com.garsaren.garsaren;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zhuge.analysis.stat.ZhugeSDK;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GarsarenPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Prefix for every log line the plugin writes, both the argument dumps and the empty-input
     * warnings.
     */
    private static final String TAG = "GarsarenPlugin == ";
    /**
     * Method names the Dart side sends; each must match a case label in onMethodCall exactly, and
     * any name outside this set gets notImplemented.
     */
    static final String GarsarenAnalyticMethodIdentify = "identify";
    static final String GarsarenAnalyticMethodTrackRevenue = "trackRevenue";
    static final String GarsarenAnalyticMethodTrack = "track";
    static final String GarsarenAnalyticMethodTrackStart = "trackStart";
    static final String GarsarenAnalyticMethodTrackEnd = "trackEnd";
    static final String GarsarenAnalyticMethodGetPlatformVersion = "getPlatformVersions";

    /**
     * Set only by privateOnAttachedToEngine and read in onDetachedFromEngine to unhook this
     * handler.
     */
    private MethodChannel methodChannel;

    /**
     * Entry point for the pre-embedding plugin registry; it binds a fresh instance to the same
     * "garsaren" channel that onAttachedToEngine uses.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "garsaren");
        channel.setMethodCallHandler(new GarsarenPlugin());
    }

    /**
     * Keeps the channel in a field so that detaching can later clear the handler on this same
     * instance.
     */
    private void privateOnAttachedToEngine(BinaryMessenger messenger) {
        methodChannel = new MethodChannel(messenger, "garsaren");
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        // The arguments must be a List or null; any other payload fails this cast before the
        // switch runs.
        List arguments = (List) call.arguments;
        if (arguments != null) {
            Log.i(TAG, arguments.toString());
        } else {
            // Null arguments are accepted only for getPlatformVersions; every other method,
            // unknown ones included, throws here and never reaches notImplemented.
            if (!method.equals(GarsarenAnalyticMethodGetPlatformVersion)) {
                //todo 这种对name、properties做Nonnull的是否可以不用这样判定
                throw new RuntimeException("method " + method + " must have args");
            }
        }
        // The tracking branches answer null once the SDK has the call; getPlatformVersions answers
        // the version and unknown methods notImplemented.
        switch (method) {
            case GarsarenAnalyticMethodIdentify:
                // name, properties
                trackIdentify(arguments);
                result.success(null);
                break;
            case GarsarenAnalyticMethodTrack:
                // name, properties
                track(arguments);
                result.success(null);
                break;
            case GarsarenAnalyticMethodTrackRevenue:
                // properties
                trackRevenue(arguments);
                result.success(null);
                break;
            case GarsarenAnalyticMethodTrackStart:
                // name
                startTrack(arguments);
                result.success(null);
                break;
            case GarsarenAnalyticMethodTrackEnd:
                // name, properties
                endTrack(arguments);
                result.success(null);
                break;
            case GarsarenAnalyticMethodGetPlatformVersion:
                // 测试方法
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 设置用户属性
     *
     * @param arguments []
     */
    private void trackIdentify(@NonNull List arguments) {
        //第一个元素是name，第二个是properties
        final String eventName = (String) arguments.get(0);
        // Index 1 must exist and hold a map or null; a one-element list throws
        // IndexOutOfBoundsException, so the list needs two elements even when there are no
        // properties.
        HashMap properties = (HashMap) arguments.get(1);
        ZhugeSDK.getInstance().identify(null, assertEventName(eventName), properties);
    }

    /**
     * 发送自定义事件
     *
     * @param arguments []
     */
    private void track(@NonNull List arguments) {
        // The name is read from index 0, and the properties are read from index 1 on the next
        // lines, so this call also needs a list of at least two elements.
        final String eventName = (String) arguments.get(0);
        // 第二个元素如果有值须是properties
        final HashMap properties = (HashMap) arguments.get(1);
        ZhugeSDK.getInstance().track(null, assertEventName(eventName), properties);
    }

    /**
     * 发送内置事件
     *
     * @param arguments []
     */
    private void trackRevenue(@NonNull List arguments) {
        // 第一个元素如果有值须是properties
        final HashMap properties = (HashMap) arguments.get(0);
        // Only index 0 is read, and a null properties value goes to the SDK unchanged.
        ZhugeSDK.getInstance().trackRevenue(null, properties);
    }

    /**
     * 事件开始埋点，常与endTrack搭配使用，设置事件时长
     *
     * @param arguments []
     */
    private void startTrack(@NonNull List arguments) {
        // Only one element is needed; any further elements are ignored.
        final String eventName = (String) arguments.get(0);
        ZhugeSDK.getInstance().startTrack(assertEventName(eventName));
    }


    /**
     * 结束事件埋点
     *
     * @param arguments []
     */
    private void endTrack(@NonNull List arguments) {
        final String eventName = (String) arguments.get(0);
        final HashMap properties = (HashMap) arguments.get(1);
        // Properties are wrapped in a JSONObject here (null when none are given), while track and
        // identify pass the raw HashMap to the SDK.
        JSONObject jsonObject = assertProperties(properties);
        // The SDK receives the name even when it is empty, because assertEventName only logs.
        ZhugeSDK.getInstance().endTrack(assertEventName(eventName), jsonObject);
    }

    /**
     * 检验事件名是否为空
     *
     * @param nullable eventName
     * @return nullable eventName
     */
    private String assertEventName(String nullable) {
        // TextUtils.isEmpty treats both null and "" as empty; the check only logs and still
        // returns the value, so callers go on even without a name.
        if (TextUtils.isEmpty(nullable)) {
            Log.d(TAG, "事件名为空，请检查代码");
        }
        return nullable;
    }

    /**
     * 检验属性是否为空
     *
     * @param nullable properties
     * @return properties
     */
    private JSONObject assertProperties(Map nullable) {
        // JSONObject builds from the map's entries, so {"a": 1} becomes {"a":1}; a null map is
        // logged and yields null.
        if (nullable != null) {
            return new JSONObject(nullable);
        }
        Log.d(TAG, "传入的属性为空");
        return null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // Delegates so that the channel setup sits in one private method.
        privateOnAttachedToEngine(binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing the handler stops calls from Dart from reaching this instance after the engine
        // detaches.
        methodChannel.setMethodCallHandler(null);
    }
}
