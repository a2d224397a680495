/*
 * Flutter plugin that exposes the MDP SDK on the "mdp_flutter_plugin" method channel. onMethodCall
 * dispatches on the method name, builds SDK model objects from the call arguments and passes them
 * to MDPsdkUtils together with the Activity captured when the plugin attaches. Single-step calls
 * answer through a listener from resultListener. unLoad and unLoadImage give the Result to a
 * CollectFn expecting 3 or 2 partial results. confirmInvoice makes one SDK call per code and
 * answers after all have returned. SDK outcomes, success or failure, go back through
 * result.success as string maps whose "state" is "1" or "0", so Dart code must read the map rather
 * than expect channel errors.
 */
package com.pelmelix.flutter.mdp_flutter_plugin;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alct.mdp.callback.OnDownloadResultListener;
import com.alct.mdp.callback.OnResultListener;
import com.alct.mdp.model.Goods;
import com.alct.mdp.model.Identity;
import com.alct.mdp.model.Location;
import com.alct.mdp.response.GetInvoicesResponse;
import com.google.gson.Gson;
import com.pelmelix.flutter.mdp_flutter_plugin.utils.MDPsdkUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MdpFlutterPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {

    private MethodChannel channel;
    /**
     * Set on attach and reattach and passed to every MDPsdkUtils call; it is null before the
     * plugin is attached to an activity.
     */
    private Activity activity;

    /**
     * Each returned listener answers its channel call once through the shared res map. On failure
     * it adds errState, errMessage and the call's original arguments as text under "params", for
     * example
     * {"message":"error","state":"0","errState":...,"errMessage":...,"params":"{appKey=...}"}.
     */
    public OnResultListener resultListener(HashMap<String, String> param, @NonNull Result result) {
        final HashMap<String, String> res = new HashMap<>();
        return new OnResultListener() {
            @Override
            public void onSuccess() {
                res.put("message", "success");
                res.put("state", "1");
                result.success(res);
            }
            @Override
            public void onFailure(String errState, String errMessage) {
                res.put("message", "error");
                res.put("state", "0");
                res.put("errState", errState);
                res.put("errMessage", errMessage);
                res.put("params", param.toString());
                result.success(res);
            }
        };
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one used on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mdp_flutter_plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("register")) {
            Log.d("MdpFlutterPlugin", "register--call--in");
            String appIdentity = call.argument("appIdentity");
            String appKey = call.argument("appKey");
            String idCard = call.argument("idCard");
            String enterPriseCode = call.argument("enterPriseCode");
            Identity identity = new Identity();
            identity.setAppIdentity(appIdentity);
            identity.setAppKey(appKey);
            identity.setDriverIdentity(idCard);
            identity.setEnterpriseCode(enterPriseCode);
            // The full argument map is used only to echo the request in failure reports.
            HashMap<String, String> param= call.arguments();
            MDPsdkUtils.register(activity, identity, resultListener(param, result));
        } else if (call.method.equals("load")) {
            String shipmentCode = call.argument("shipmentCode");
            // lat and lon are read as boxed doubles and unboxed here, so the Dart side must send
            // them as numbers.
            double lat = call.argument("lat");
            double lon = call.argument("lon");
            String address = call.argument("address");
            LocationBean locationBean = new LocationBean();
            locationBean.setLat(lat);
            locationBean.setLon(lon);
            locationBean.setAddress(address);
            // The plain LocationBean is converted into the SDK's Location type before the load
            // call.
            Location location = MDPsdkUtils.getLocation(locationBean);
            HashMap<String, String> param= call.arguments();
            MDPsdkUtils.load(activity, shipmentCode, location, resultListener(param, result));
        } else if (call.method.equals("unLoad")) {
            String shippingNoteNumber = call.argument("shippingNoteNumber");
            String goodsName = call.argument("goodsName");
            int quantity = call.argument("quantity");
            int receivedQuantity = call.argument("receivedQuantity");
            int damageQuantity = call.argument("damageQuantity");
            int lostQuantity = call.argument("lostQuantity");
            String unit = call.argument("unit");
            double lat = call.argument("lat");
            double lon = call.argument("lon");
            String address = call.argument("address");
            // The flat goods arguments become a single Goods entry, because the SDK call takes a
            // list.
            List<Goods> goods = new ArrayList<>();
            Goods good = new Goods();
            good.setGoodsName(goodsName);
            good.setQuantity(quantity);
            good.setReceivedQuantity(receivedQuantity);
            good.setDamageQuantity(damageQuantity);
            good.setLostQuantity(lostQuantity);
            good.setUnit(unit);
            goods.add(good);
            LocationBean locationBean = new LocationBean();
            locationBean.setLon(lon);
            locationBean.setLat(lat);
            locationBean.setAddress(address);
            Location location = MDPsdkUtils.getLocation(locationBean);
            HashMap<String, String> param= call.arguments();
            // The Result goes to CollectFn instead of being answered here. The call completes only
            // once collectFn.action has been called three times, with the partial maps merged into
            // one reply.
            CollectFn collectFn = new CollectFn();
            collectFn.setResNum(3);
            collectFn.setMethodChannelResult(result);
            MDPsdkUtils.unLoad(activity, shippingNoteNumber ,goods, location,collectFn,param);
        } else if (call.method.equals("unLoadImage")) {
            String shipmentCode = call.argument("shipmentCode");
            String base64Recipt = call.argument("base64Recipt");
            String base64UnLoad = call.argument("base64UnLoad");
            double lat = call.argument("lat");
            double lon = call.argument("lon");
            String address = call.argument("address");
            LocationBean locationBean = new LocationBean();
            locationBean.setLat(lat);
            locationBean.setLon(lon);
            locationBean.setAddress(address);
            // Unlike unLoad, the LocationBean is passed on unconverted, and CollectFn waits for
            // two partial results.
            HashMap<String, String> param= call.arguments();
            CollectFn collectFn = new CollectFn();
            collectFn.setResNum(2);
            collectFn.setMethodChannelResult(result);
            MDPsdkUtils.unLoadImage(activity, shipmentCode, base64Recipt, base64UnLoad, locationBean,collectFn,param);
        } else if (call.method.equals("getInvoices")) {
            // Map values must be strings, so the invoice list is sent as JSON text under "result".
            // A null response yields an empty list, serialized as "[]".
            final HashMap<String, String> res = new HashMap<>();
            MDPsdkUtils.getInvoices(activity, new OnDownloadResultListener() {
                @Override
                public void onSuccess(Object o) {
                    GetInvoicesResponse response = (GetInvoicesResponse) o;
                    List list = new ArrayList<>();
                    if (response != null){
                        list = response.getDriverInvoices();
                    }
                    Gson gson = new Gson();
                    res.put("result", gson.toJson(list));
                    res.put("message", "success");
                    res.put("state", "1");
                    result.success(res);
                }
                @Override
                public void onFailure(String errState, String errMessage) {
                    res.put("message", "error");
                    res.put("state", "0");
                    res.put("errState", errState);
                    res.put("errMessage", errMessage);
                    res.put("params", "");
                    result.success(res);
                }
            });
        } else if (call.method.equals("confirmInvoice")) {
            final HashMap<String, String> res = new HashMap<>();
            final Gson gson = new Gson();
            // The arguments are expected to be a list of invoice codes. An empty list is answered
            // at once with an error map and no SDK call.
            final List<String> codeList = call.arguments();
            if (codeList.size() == 0){
                res.put("message", "error");
                res.put("state", "0");
                res.put("errState","web0000");
                res.put("errMessage", "参数为空");
                res.put("params", "[]");
                result.success(res);
                return;
            }
            // A one-element array lets the anonymous listeners share a counter they can increment.
            // Successes and failures both count, and the reply is sent when the count equals the
            // number of codes. For example, with 3 codes, 2 successes and 1 failure, the reply
            // comes on the third callback with 2 entries in successResult and 1 in errResult.
            final int[] n = {0};
            final List successCode = new ArrayList<>();
            final List errorCode = new ArrayList<>();
            for (String s : codeList){
                MDPsdkUtils.confirmInvoice(activity, s, new OnResultListener() {
                    @Override
                    public void onSuccess() {
                        n[0] ++;
                        HashMap<String, String> temp = new HashMap<>();
                        temp.put("code",s );
                        temp.put("errMessage", "");
                        temp.put("errState", "");
                        successCode.add(temp);
                        if (n[0] == codeList.size()){
                            res.put("message", "success");
                            res.put("state", "1");
                            res.put("params", codeList.toString());
                            res.put("successResult", gson.toJson(successCode));
                            res.put("errResult", gson.toJson(errorCode));
                            result.success(res);
                        }

                    }
                    @Override
                    public void onFailure(String errState, String errMessage) {
                        HashMap<String, String> temp = new HashMap<>();
                        n[0] ++;
                        // This particular errState is recorded as a success, with empty error
                        // fields, instead of an error.
                        if ("OB030102".equals(errState)){
                            temp.put("code",s );
                            temp.put("errMessage", "");
                            temp.put("errState", "");
                            successCode.add(temp);
                        }else {
                            temp.put("code",s );
                            temp.put("errMessage", errMessage);
                            temp.put("errState", errState);
                            errorCode.add(temp);
                        }
                        if (n[0] == codeList.size()){
                            // state is "1" even when some codes failed; the per-code outcomes are
                            // in successResult and errResult.
                            res.put("message", "success");
                            res.put("state", "1");
                            res.put("params", codeList.toString());
                            res.put("successResult", gson.toJson(successCode));
                            res.put("errResult", gson.toJson(errorCode));
                            result.success(res);
                        }
                    }
                });
            }

            Log.d("MdpFlutterPlugin", "confirmInvoice--call--in");
        }
        else if (call.method.equals("initMdpSdk")) {
            Log.d("MdpFlutterPlugin", "method initMdpSdk plugin");
            final HashMap<String, String> res = new HashMap<>();
            try {
                // initSdk handles NameNotFoundException itself, so only other exceptions reach
                // this catch. They are answered as state "0" with the exception text.
                MdpApplication.initSdk();
                res.put("message", "success");
                res.put("state", "1");
            }catch (Exception e){
                e.printStackTrace();
                res.put("message", "error");
                res.put("state", "0");
                res.put("errMessage", e.toString());
            }
            result.success(res);
        }
        else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Removes the handler so the channel stops dispatching to this plugin after the engine
        // detaches.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    /**
     * Leaves activity unchanged; onReattachedToActivityForConfigChanges replaces it with the new
     * Activity.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
    }
}
