/*
 * Wraps the LocationOpenApi calls in static methods that catch exceptions thrown by the call
 * itself. init only logs the outcome. auth, start, stop, send, pause and restart turn a caught
 * exception into an immediate listener.onFailure with code "5001", so callers see failures through
 * the listener whether the SDK reports them or the call throws. auth alone wraps the listener to
 * log both outcomes and skip a null listener, while the others pass the caller's listener straight
 * to the SDK.
 */
package com.example.flutter_mot_upload_location;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.List;

public class HyptsdkUtils {
    /**
     * 初始化国家部委SDK
     * @param application
     */
    public static void init(Application application){
        try{
            // Nothing is returned or rethrown, so the log line is the only trace of whether
            // initialisation succeeded.
            LocationOpenApi.init(application);
            Log.e("HyptsdkUtils","国家部委SDK初始化成功");
        }catch (Exception e){
            Log.e("HyptsdkUtils","国家部委SDK初始化失败");
        }
    }

    /**
     * 国家部委SDK 鉴权
     * @param appId
     * @param appSecurity
     * @param enterpriseSenderCode
     * @param environment
     */
    public static void auth(Context context,String appId,String appSecurity,String enterpriseSenderCode,String environment,final OnResultListener listener){
        try{
            // The wrapper listener logs each result before forwarding it, and forwards only when
            // the caller's listener is not null.
            LocationOpenApi.auth(context, appId, appSecurity, enterpriseSenderCode, environment, new OnResultListener() {
                @Override
                public void onSuccess(List<ShippingNoteInfo> list) {
                    Log.e("HyptsdkUtils","国家部委SDK授权成功");
                    if (listener != null){
                        listener.onSuccess(list);
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    Log.e("HyptsdkUtils","国家部委SDK授权失败：errorCode="+errorCode+"，errorMsg="+errorMsg);
                    if (listener != null){
                        listener.onFailure(errorCode,errorMsg);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("MINISTRY_SDK", "init fail, error=[{}]" + e.getMessage());
            //回调错误信息
            if (listener != null){
                // This fallback runs synchronously inside auth, so the caller's onFailure fires
                // before auth returns. It uses the same "5001" code as the other methods here use
                // for a caught exception.
                listener.onFailure("5001","授权异常，参数不合法");
            }
        }
    }

    /**
     * 开始指令（启动）
     * @param listener
     */
    public static void start(Context context,String vehicleNumber ,String driverName,String remark,ShippingNoteInfo[] shippingNote,final OnResultListener listener){
        try{
            // The caller's listener goes to the SDK unwrapped, so SDK results reach it without any
            // logging here.
            LocationOpenApi.start(context, vehicleNumber, driverName, remark, shippingNote, listener);
        }catch (Exception e){
            Log.e("国家部委SDK开始指令失败","未知错误："+e.getMessage());
            // Unlike auth, there is no null check here, so a null listener makes this line throw
            // NullPointerException out of start.
            listener.onFailure("5001","参数不合法");
        }
    }

    /**
     * 结束指令(停止)
     * @param context
     * @param vehicleNumber
     * @param driverName
     * @param remark
     * @param shippingNote
     * @param listener
     */
    public static void stop(Context context,String vehicleNumber ,String driverName,String remark,ShippingNoteInfo[] shippingNote,final OnResultListener listener){
        try{
            // Follows the same pattern as start: the listener is passed through, and a caught
            // exception is reported as "5001".
            LocationOpenApi.stop(context, vehicleNumber, driverName, remark, shippingNote, listener);
        }catch (Exception e){
            Log.e("国家部委SDK结束指令失败","未知错误："+e.getMessage());
            listener.onFailure("5001","参数不合法");
        }
    }

    /**
     * 发送定位
     * @param context
     * @param vehicleNumber
     * @param driverName
     * @param remark
     * @param shippingNote
     * @param listener
     */
    public static void send(Context context,String vehicleNumber ,String driverName,String remark,ShippingNoteInfo[] shippingNote,final OnSendResultListener listener){
        try{
            LocationOpenApi.send(context, vehicleNumber, driverName, remark, shippingNote, listener);
        }catch (Exception e){
            Log.e("国家部委SDK发送定位指令失败","未知错误："+e.getMessage());
            // send's failure callback takes a third argument for the note list, which is passed as
            // null because no SDK result exists here.
            listener.onFailure("5001","参数不合法",null);
        }
    }

    /**
     * 暂停指令（暂停）
     * @param context
     * @param vehicleNumber
     * @param driverName
     * @param remark
     * @param shippingNote
     * @param listener
     */
    public static void pause(Context context,String vehicleNumber ,String driverName,String remark,ShippingNoteInfo[] shippingNote,final OnResultListener listener){
        try{
            // Follows the same pattern as start, and a caught exception is reported through
            // listener.onFailure with "5001".
            LocationOpenApi.pause(context, vehicleNumber, driverName, remark, shippingNote, listener);
        }catch (Exception e){
            Log.e("国家部委SDK暂停定位指令失败","未知错误："+e.getMessage());
            listener.onFailure("5001","参数不合法");
        }
    }

    /**
     * 重启指令（重启）
     * @param context
     * @param vehicleNumber
     * @param driverName
     * @param remark
     * @param shippingNote
     * @param listener
     */
    public static void restart(Context context,String vehicleNumber ,String driverName,String remark,ShippingNoteInfo[] shippingNote,final OnResultListener listener){
        try{
            // Follows the same pattern as start, and a caught exception is reported through
            // listener.onFailure with "5001".
            LocationOpenApi.restart(context, vehicleNumber, driverName, remark, shippingNote, listener);
        }catch (Exception e){
            Log.e("国家部委SDK重启定位指令失败","未知错误："+e.getMessage());
            listener.onFailure("5001","参数不合法");
        }
    }
}
