/*
 * Static helpers that forward driver actions to MDPLocationCollectionManager and turn its
 * callbacks into results for the Flutter side. unLoad and unLoadImage start several independent
 * SDK calls that share one nested result map. Each callback writes its own entry and then passes
 * the whole map to the same CollectFn, so the caller sees the map grow with each reply.
 * confirmInvoice1 sends one confirmation per code and reports once, after every reply has arrived.
 * LocationBean coordinates are converted by Utils.gcj02tobd09 before they go into SDK Location and
 * Image objects.
 */
package com.pelmelix.flutter.mdp_flutter_plugin.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alct.mdp.MDPLocationCollectionManager;
import com.alct.mdp.callback.OnDownloadResultListener;
import com.alct.mdp.callback.OnResultListener;
import com.alct.mdp.model.Goods;
import com.alct.mdp.model.Identity;
import com.alct.mdp.model.Image;
import com.alct.mdp.model.Location;
import com.pelmelix.flutter.mdp_flutter_plugin.CollectFn;
import com.pelmelix.flutter.mdp_flutter_plugin.LocationBean;
import com.pelmelix.flutter.mdp_flutter_plugin.listener.InvoicesAgreeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MDPsdkUtils {

    /**
     * Passes straight through to the SDK; the outcome arrives only through onResultListener.
     */
    public static void register(Context context, Identity identity, OnResultListener onResultListener) {
        MDPLocationCollectionManager.register(context, identity, onResultListener);
    }


    /**
     * Forwards to the SDK's pickup call; a Location built by getLocation already carries converted
     * coordinates and the current local time.
     */
    public static void load(Context context, String shipId, Location location, OnResultListener onResultListener) {
        MDPLocationCollectionManager.pickup(context, shipId, location, onResultListener);

    }


    /**
     * Starts unload, sign and pod for the same shipment one after another without waiting, so the
     * three replies may come in any order. Each success or failure puts its own map under its own
     * key in res and calls collectFunc with all of res. collectFunc therefore runs once per reply,
     * up to three times: if sign answers first, the first call holds only "sign". A failure entry
     * includes params.toString(), so params must not be null on that path.
     */
    public static void unLoad(Context context, String shipId, List<Goods> waybillNumberList, Location location, CollectFn collectFunc, HashMap<String,
            String> params) {


        HashMap<String, HashMap<String, String>> res = new HashMap<>();
        final HashMap<String, String> unloadMap = new HashMap<>();
        MDPLocationCollectionManager.unload(context, shipId, location, new OnResultListener() {
            @Override
            public void onSuccess() {

                unloadMap.put("message", "success");
                unloadMap.put("state", "1");
                res.put("unload", unloadMap);
                collectFunc.action(res);
            }

            @Override
            public void onFailure(String errState, String errMessage) {
                unloadMap.put("message", "error");
                unloadMap.put("state", "0");
                unloadMap.put("errState", errState);
                unloadMap.put("errMessage", errMessage);
                unloadMap.put("params", params.toString());
                res.put("unload", unloadMap);
                collectFunc.action(res);

            }
        });
        final HashMap<String, String> signMap = new HashMap<>();
        // Only sign receives waybillNumberList; unload and pod send just the shipment id and
        // location.
        MDPLocationCollectionManager.sign(context, shipId, location, waybillNumberList, new OnResultListener() {
            @Override
            public void onSuccess() {
                signMap.put("message", "success");
                signMap.put("state", "1");
                res.put("sign", signMap);
                collectFunc.action(res);
            }

            @Override
            public void onFailure(String errState, String errMessage) {
                signMap.put("message", "error");
                signMap.put("state", "0");
                signMap.put("errState", errState);
                signMap.put("errMessage", errMessage);
                signMap.put("params", params.toString());
                res.put("sign", signMap);
                collectFunc.action(res);
            }
        });

        final HashMap<String, String> podMap = new HashMap<>();
        MDPLocationCollectionManager.pod(context, shipId, location, new OnResultListener() {
            @Override
            public void onSuccess() {
                podMap.put("message", "success");
                podMap.put("state", "1");
                res.put("pod", podMap);
                collectFunc.action(res);
            }

            @Override
            public void onFailure(String errState, String errMessage) {
                podMap.put("message", "error");
                podMap.put("state", "0");
                podMap.put("errState", errState);
                podMap.put("errMessage", errMessage);
                podMap.put("params", params.toString());
                res.put("pod", podMap);
                collectFunc.action(res);
            }
        });
    }


    /**
     * Follows the same pattern as unLoad with two uploads. Each Image is built by getImageUnLoad
     * just before its call. Both replies write into the shared res and call collectFunc, so it may
     * run twice, the first time with one entry and the second time with both.
     */
    public static void unLoadImage(Context context, String shipId, String unloadImage, String podImage, LocationBean location, CollectFn collectFunc, HashMap<String, String> params) {

        HashMap<String, HashMap<String, String>> res = new HashMap<>();
        Image imageUnLoad = getImageUnLoad(podImage, location);
        final HashMap<String, String> uploadUnloadImageMap = new HashMap<>();
        MDPLocationCollectionManager.uploadUnloadImage(context, shipId, imageUnLoad, new OnResultListener() {
            @Override
            public void onSuccess() {

                uploadUnloadImageMap.put("message", "success");
                uploadUnloadImageMap.put("state", "1");
                res.put("uploadUnloadImage", uploadUnloadImageMap);
                collectFunc.action(res);
            }

            @Override
            public void onFailure(String errState, String errMessage) {
                uploadUnloadImageMap.put("message", "error");
                uploadUnloadImageMap.put("state", "0");
                uploadUnloadImageMap.put("errState", errState);
                uploadUnloadImageMap.put("errMessage", errMessage);
                uploadUnloadImageMap.put("params", params.toString());
                res.put("uploadUnloadImage", uploadUnloadImageMap);
                collectFunc.action(res);
            }
        });


        Image imagePOD = getImageUnLoad(unloadImage, location);

        final HashMap<String, String> uploadPODImageMap = new HashMap<>();
        MDPLocationCollectionManager.uploadPODImage(context, shipId, imagePOD, new OnResultListener() {
            @Override
            public void onSuccess() {
                uploadPODImageMap.put("message", "success");
                uploadPODImageMap.put("state", "1");
                res.put("uploadPODImage", uploadPODImageMap);
                collectFunc.action(res);
            }

            @Override
            public void onFailure(String errState, String errMessage) {
                uploadPODImageMap.put("message", "error");
                uploadPODImageMap.put("state", "0");
                uploadPODImageMap.put("errState", errState);
                uploadPODImageMap.put("errMessage", errMessage);
                uploadPODImageMap.put("params", params.toString());
                res.put("uploadPODImage", uploadPODImageMap);
                collectFunc.action(res);
            }
        });
    }

    /**
     * @param context
     * @param onResultListener 分页获取已回单运单
     */
    public static void getInvoices(Context context, OnDownloadResultListener onResultListener) {
        // The SDK always receives the fixed numbers 1000 and 1, so callers cannot choose which
        // part of the invoices is fetched.
        MDPLocationCollectionManager.getInvoices(context, 1000, 1, onResultListener);
    }

    /**
     * @param context
     * @param driverInvoiceCode 确认回单
     */
    public static void confirmInvoice(Context context, String driverInvoiceCode, OnResultListener onResultListener) {
        MDPLocationCollectionManager.confirmInvoice(context, driverInvoiceCode, onResultListener);

    }

    /**
     * @param context
     * @param driverInvoiceCodeList 确认回单
     */
    public static void confirmInvoice1(Context context, final List<String> driverInvoiceCodeList, final InvoicesAgreeListener listener) {
        // A null or empty list starts no calls, and the listener is never invoked, so a caller
        // waiting on it gets no reply.
        if (driverInvoiceCodeList != null && driverInvoiceCodeList.size() > 0) {
            final List<String> successCodes = new ArrayList<String>();
            // One-element array used as a counter that the anonymous callbacks can change. Every
            // reply, success or failure, adds one, and the listener fires when the count reaches
            // the list size. Example: for codes A, B and C where B fails with another error code,
            // onResult receives [A, C] in reply order after the third reply. If a reply never
            // arrives, the listener never fires. Duplicate codes are counted separately and can
            // appear twice in the result.
            final int[] count = {0};
            for (final String driverInvoiceCode : driverInvoiceCodeList) {
                MDPLocationCollectionManager.confirmInvoice(context, driverInvoiceCode, new OnResultListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("MDPsdkUtils", "confirmInvoice--success, driverInvoiceCode:" + driverInvoiceCode);
                        successCodes.add(driverInvoiceCode);
                        count[0]++;
                        if (listener != null) {
                            if (count[0] == driverInvoiceCodeList.size()) {
                                listener.onResult(successCodes);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        Log.d("MDPsdkUtils", "confirmInvoice--failed, driverInvoiceCode:" + driverInvoiceCode + "errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                        // This specific error code is treated like success, so the code is
                        // returned together with the confirmed ones.
                        if ("OB030102".equals(errorCode)) {//已经确认回单
                            successCodes.add(driverInvoiceCode);
                        }
                        count[0]++;
                        if (listener != null) {
                            if (count[0] == driverInvoiceCodeList.size()) {
                                listener.onResult(successCodes);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Builds an SDK Image from an encoded image string, taking the file extension from its header
     * and attaching converted coordinates when a location is given.
     */
    private static Image getImageUnLoad(String imageData, LocationBean location) {
        String suffix = "";
        try {
            if (!TextUtils.isEmpty(imageData) && imageData.contains("data")) {
                // For "data:image/png;base64,..." the text before "base64" is "data:image/png;".
                // Taking from after "/" up to the last character drops the ";", which gives "png".
                // Without "base64", indexOf returns -1, substring throws, and the catch leaves
                // suffix empty.
                String substring = imageData.substring(0, imageData.indexOf("base64"));
                suffix = substring.substring(substring.indexOf("/") + 1, substring.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Image imageUnLoad = new Image();
        // The file name is the current epoch time in milliseconds, and the full imageData string
        // is stored unchanged as the file data.
        imageUnLoad.setFileName(String.valueOf(System.currentTimeMillis()));
        imageUnLoad.setFileData(imageData);
        imageUnLoad.setFileExt(suffix);
        // The taken date and the time both hold the current local time as yyyy-MM-dd HH:mm:ss,
        // from two separate ymd calls.
        imageUnLoad.setImageTakenDate(ymd());
        imageUnLoad.setTime(ymd());
        if (location != null) {//gcj02转换为百度位置
            // gcj02tobd09 returns {longitude, latitude}, so index 1 is read as latitude and index
            // 0 as longitude. When location is null, no coordinates or address are set.
            double[] doubles = Utils.gcj02tobd09(location.getLon(), location.getLat());
            imageUnLoad.setBaiduLatitude(doubles[1]);
            imageUnLoad.setLocation(location.getAddress());
            imageUnLoad.setBaiduLongitude(doubles[0]);
        }

        return imageUnLoad;


    }

    /**
     * Returns null for a null bean. Otherwise it returns a Location with converted coordinates,
     * the bean's address and the current time formatted by Utils.utc2Local.
     */
    public static Location getLocation(LocationBean location) {
        if (location == null) {
            return null;
        }

        double[] doubles = Utils.gcj02tobd09(location.getLon(), location.getLat());

        Location location1 = new Location();
        location1.setBaiduLatitude(doubles[1]);
        location1.setBaiduLongitude(doubles[0]);
        location1.setLocation(location.getAddress());
        location1.setTime(Utils.utc2Local(System.currentTimeMillis()));
        return location1;
    }


    /**
     * Creates a new SimpleDateFormat on every call, so no formatter is shared between threads; the
     * output uses the device's default time zone.
     */
    private static String ymd() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }


}
