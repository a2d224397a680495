/*
 * Static helpers around LocationOpenApi: init prepares it with the Application, auth submits
 * credentials and reports the result, send submits shipping notes for a vehicle and driver, and
 * getShippingNote builds the ShippingNoteInfo array that send takes from a list of string maps.
 * The helpers share no state; each delegates to LocationOpenApi and turns exceptions into log
 * lines or listener failures instead of letting them propagate.
 */
package com.pelmelix.zy.truckbroker.service;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.HashMap;
import java.util.List;

public class LocUploadUtils {

    /**
     * 国家部委SDK初始化
     */
    public static void init(Application application) {
        // Any exception from LocationOpenApi.init is logged and swallowed, so callers get no
        // signal that initialization failed.
        try {
            LocationOpenApi.init(application);
            Log.e("HyptsdkUtils", "国家部委SDK初始化成功");
        } catch (Exception e) {
            Log.e("HyptsdkUtils", "国家部委SDK初始化失败");
        }
    }

    /**
     * 授权
     *
     * @param enterpriseSenderCode 企业发送方代码
     * @param environment          环境
     * @param listener             获取授权结果对象
     * @param appSecurity          秘钥
     * @param appId                国家部委提供的appId
     * @param context              context
     */
    public static void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode, String environment, final OnResultListener listener) {
        try {
            // The caller's listener is wrapped so each auth result is logged first and then
            // forwarded; a null listener is allowed and only turns off the forwarding.
            LocationOpenApi.auth(context, appId, appSecurity, enterpriseSenderCode, environment, new OnResultListener() {

                @Override
                public void onSuccess(List<ShippingNoteInfo> result) {
                    Log.e("HyptsdkUtils", "国家部委SDK授权成功");
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    Log.e("HyptsdkUtils", "国家部委SDK授权失败：errorCode=" + errorCode + "，errorMsg=" + errorMsg);
                    if (listener != null) {
                        listener.onFailure(errorCode, errorMsg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MINISTRY_SDK", "init fail, error=[{}]" + e.getMessage());
            if (listener != null) {
                // An exception thrown synchronously by the auth call is reported as failure code
                // 5001, so callers handle it the same way as an asynchronous onFailure.
                listener.onFailure("5001", "授权异常，参数不合法");
            }
        }
    }

    /**
     * 发送定位指令
     *
     * @param context           context
     * @param vehicleNumber     车牌号
     * @param driverName        司机姓名
     * @param remark            备注
     * @param shippingNoteInfos 运单信息
     * @param listener          获取发送结果对象
     */
    public static void send(Context context, String vehicleNumber, String driverName, String remark, ShippingNoteInfo[] shippingNoteInfos, OnSendResultListener listener) {


        try {
            // The caller's listener goes straight to the library, so send results are not logged
            // here; only a thrown exception is logged and turned into a 5001 failure with a null
            // third argument.
            LocationOpenApi.send(context, vehicleNumber, driverName, remark, shippingNoteInfos, listener);

        } catch (Exception e) {
            Log.e("国家部委SDK发送定位指令失败", "未知错误：" + e.getMessage());
            listener.onFailure("5001", "参数不合法", null);
        }

    }

    /**
     * 将列表数据解析为运单信息
     */
    public static ShippingNoteInfo[] getShippingNote(List<Object> list) {
        // The array length is fixed from the list size up front, 0 for a null list, so a null or
        // empty list yields an empty array rather than null.
        ShippingNoteInfo[] mShippingNoteInfos = new ShippingNoteInfo[list == null ? 0 : list.size()];
        try {
            if (list != null && list.size() > 0) {
                ShippingNoteInfo mShippingNoteInfo = null;
                for (int i = 0; i < list.size(); i++) {
                    mShippingNoteInfo = new ShippingNoteInfo();
                    // Each element must be a HashMap of String to String; any other type throws
                    // ClassCastException, which the catch below absorbs.
                    HashMap<String, String> mData = (HashMap<String, String>) list.get(i);
                    String alreadySendCount = mData.get("alreadySendCount");
                    // Numeric fields are set only when present and non-empty, so a missing key
                    // leaves the ShippingNoteInfo value untouched; non-numeric text throws
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(alreadySendCount)) {
                        mShippingNoteInfo.setAlreadySendCount(Integer.parseInt(alreadySendCount));
                    }
                    mShippingNoteInfo.setEndCountrySubdivisionCode(mData.get("endCountrySubdivisionCode"));
                    String sendCount = mData.get("sendCount");
                    if (!TextUtils.isEmpty(sendCount)) {
                        mShippingNoteInfo.setSendCount(Integer.parseInt(sendCount));
                    }
                    mShippingNoteInfo.setSerialNumber(mData.get("serialNumber"));
                    mShippingNoteInfo.setShippingNoteNumber(mData.get("shippingNoteNumber"));
                    mShippingNoteInfo.setStartCountrySubdivisionCode(mData.get("startCountrySubdivisionCode"));
                    String startLongitude = mData.get("startLongitude");
                    if (!TextUtils.isEmpty(startLongitude)) {
                        mShippingNoteInfo.setStartLongitude(Double.parseDouble(startLongitude));
                    }
                    String startLatitude = mData.get("startLatitude");
                    if (!TextUtils.isEmpty(startLatitude)) {
                        mShippingNoteInfo.setStartLatitude(Double.parseDouble(startLatitude));
                    }

                    String endLongitude = mData.get("endLongitude");
                    if (!TextUtils.isEmpty(endLongitude)) {
                        mShippingNoteInfo.setEndLongitude(Double.parseDouble(endLongitude));
                    }
                    String endLatitude = mData.get("endLatitude");
                    if (!TextUtils.isEmpty(endLatitude)) {
                        mShippingNoteInfo.setEndLatitude(Double.parseDouble(endLatitude));
                    }
                    mShippingNoteInfo.setStartLocationText(mData.get("startLocationText"));
                    mShippingNoteInfo.setEndLocationText(mData.get("endLocationText"));
                    mShippingNoteInfo.setEndLocationText(mData.get("endLocationText"));
                    mShippingNoteInfo.setDriverName(mData.get("driverName"));
                    mShippingNoteInfo.setVehicleNumber(mData.get("vehicleNumber"));
                    String interval = mData.get("interval");
                    if (!TextUtils.isEmpty(interval)) {
                        mShippingNoteInfo.setInterval(Long.parseLong(interval));
                    }
                    mShippingNoteInfos[i] = mShippingNoteInfo;
                }
            } else {
                Log.e("=====", "解析到的list为空。。。");
            }
        } catch (Exception e) {
            // One bad element ends the loop, and the array keeps null in that slot and every later
            // one; for example, with 3 maps and sendCount "abc" in the second, the result is
            // [info, null, null].
            e.printStackTrace();
        }

        return mShippingNoteInfos;

    }

}
