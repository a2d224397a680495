/*
 * Prepares the Umeng push SDK when the app process starts. attachBaseContext loads the multidex
 * support first. onCreate then stores the instance in a static field, starts Flutter
 * initialization and reads the app key from the manifest's application meta-data. It strips every
 * "@" from that key and pre-initializes the Umeng SDK with it. Full SDK initialization and device
 * registration are left to the Flutter plugin.
 */
package com.example.umeng_push_flutter_plugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDex;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import io.flutter.view.FlutterMain;

public class UPushApplication  extends Application {

    private static final String TAG = "UPushApplication";

    public  static PushAgent mPushAgent;

    public static UPushApplication mApplication;

    private Handler mHandler = new Handler();

    private static final String suffix = "@";



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded by the time onCreate needs them.
        MultiDex.install(this);
    }

    @CallSuper
    @Override
    public void onCreate() {
        Log.d(TAG, "**************onCreate********");
        super.onCreate();
        // The static instance is set before any SDK call below, so it is available while they run.
        mApplication = this;

        // Flutter initialization is started before initPushSdk, on the same main thread.
        FlutterMain.startInitialization(this);
        initPushSdk();


    }

    /**
     * The channel is always the fixed "Umeng", not the UMENG_CHANNEL meta-data value.
     */
    public void preInit(Context context, String key) {
        Log.e(TAG, "preInit--appKey:" + key);
        UMConfigure.preInit(context, key, "Umeng");
    }

    private void initPushSdk(){
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);

            Log.d(TAG, " metaData == "+ (appInfo.metaData == null) +" UMENG_MESSAGE_SECRET");
            // Each key must be present. getString returns null for a missing key, and the replace
            // call would then throw a NullPointerException that the catch below does not handle.
            // replace removes every "@", so "@abc" becomes "abc".
            String umengAppKey = appInfo.metaData.getString("UMENG_APPKEY").replace(suffix, "");
            String umengPushSecret      = appInfo.metaData.getString("UMENG_MESSAGE_SECRET").replace(suffix, "");
            String umengChannel         = appInfo.metaData.getString("UMENG_CHANNEL").replace(suffix, "");

            Log.d(TAG, "****************umeng通道****************UMENG_APPKEY:"+umengAppKey+" UMENG_MESSAGE_SECRET:***" );
            preInit(this, umengAppKey); //预初始化

        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



    }
}
