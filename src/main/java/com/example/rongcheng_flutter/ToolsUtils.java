/*
 * Application-start helpers. The privacy-agreement flag is kept through SPUtils under the key
 * "isAgreeProtocol". initMainApplicationSdk pre-initialises Umeng with an app key read from
 * manifest meta-data, registers the Xiaomi, Huawei, OPPO and vivo push channels, then initialises
 * event tracking through EventUtils.
 */
package com.example.rongcheng_flutter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelmelix.flutter.mdp_flutter_plugin.utils.Utils;
import com.umeng.commonsdk.UMConfigure;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class ToolsUtils {
    /**
     * Removed from each meta-data value read in preInitUmeng; replace drops every occurrence, e.g.
     * "ab@c@" becomes "abc".
     */
    private static final String suffix = "@";
    public final static String TAG = "ToolsUtils";

    public static String getIsAgreeProtocolStatus(Context context) {
        // Returns "" when the flag was never stored, so callers see "" rather than null for "not
        // yet decided".
        String status = (String)SPUtils.get(context,"isAgreeProtocol","");
        Log.e(TAG, "获取是否同意隐私协议状态:"+status);
        return status;
    }
    public static void setIsAgreeProtocolStatus(Context context,String status) {
        SPUtils.put(context,"isAgreeProtocol",status);
        Log.e(TAG, "设置是否同意隐私协议状态:"+status);
    }

    public static void initMainApplicationSdk(Context context) {
        // Umeng is pre-initialised before the vendor push channels are registered.
        preInitUmeng(context);
        initUmengBrandChannel(context);
        //初始化诸葛
        EventUtils.initGarsaRen(Utils.getAppName(),context);
    }

    private static void initUmengBrandChannel(Context context) {
        // An exception from any registration is printed, and the registrations after it are
        // skipped.
        try {
            Log.e(TAG,"开始进行initUmengBrandChannel初始化");
            /* 小米通道 启用*/
            MiPushRegistar.register(context, "xxxx","xxxx", false);
            /* 华为通道 启用*/
            HuaWeiRegister.register(context);
            /* OPPO通道 启用*/
            OppoRegister.register(context, "xxxx","xxxx");
            /* VIVO通道 启用*/
            VivoRegister.register(context);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void preInit(Context context, String appKey) {
        Log.e(TAG, "preInit--appKey:"+appKey);
        // The channel name passed to Umeng is always "Umeng".
        UMConfigure.preInit(context, appKey, "Umeng");
    }

    private static void preInitUmeng(Context context) {
        try {
            Log.e(TAG,"开始进行preInitUmeng初始化");
            // GET_META_DATA is required; without it appInfo.metaData is not filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Log.d(TAG," metaData == "+ (appInfo.metaData == null) + " UMENG_MESSAGE_SECRET");
            String UMENG_APPKEY = appInfo.metaData.getString("UMENG_APPKEY").replace(suffix,"");
            appInfo.metaData.getString("UMENG_MESSAGE_SECRET").replace(suffix,"");
            appInfo.metaData.getString("UMENG_CHANNEL").replace(suffix,"");
            //友盟统计分享的AppKey和加密信息
            Log.d(TAG,"****************umeng通道****************UMENG_APPKEY:"+UMENG_APPKEY);
            preInit(context, UMENG_APPKEY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
