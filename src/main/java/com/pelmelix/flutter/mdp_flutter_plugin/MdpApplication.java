/*
 * Application subclass that starts Flutter initialization and initializes
 * MDPLocationCollectionManager only when the stored privacy-agreement flag is already true. When
 * the flag is false at launch, initSdk does the same work later through the static sInstance that
 * onCreate sets, so onCreate must have run first. Both paths read MDP_ENVIRONMENT from the
 * manifest meta-data to pick the release or debug API base, and both initialize only in the
 * process whose name equals the package name.
 */
package com.pelmelix.flutter.mdp_flutter_plugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alct.mdp.MDPLocationCollectionManager;
import com.pelmelix.flutter.mdp_flutter_plugin.utils.Utils;

import io.flutter.view.FlutterMain;

import java.util.List;

public class MdpApplication extends Application {
    private final static String TAG = "MdpApplication";
    //线上环境
    public static final String OPEN_API_URL_RELEASE = "https://oapi.alct56.com";
    //测试环境
    public static final String OPEN_API_URL_DEBUG = "https://oapi-staging.alct56.com";

    @Override
    public void onCreate() {
        super.onCreate();
        FlutterMain.startInitialization(this);
        Context context = getApplicationContext();
        // Stored so the static initSdk can reach this application after the user agrees.
        sInstance = this;
        //获取隐私协议是否已经同意
        boolean IS_Agreement = Utils.getShareValueBool("key_isAgreeNewestAgreement", false);
        Log.e(TAG,"MdpApplication 隐私协议 isAgreement:"+IS_Agreement);
        //同意隐私协议初始化sd
        if (IS_Agreement) {
            try {
                Log.d(TAG, "PackageName:" + getPackageName());
                String mdp_environment = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MDP_ENVIRONMENT");
                Log.d(TAG, "mdp_environment:" + mdp_environment);
                // Application.onCreate runs in every process of the app; this comparison limits
                // SDK initialization to the main process.
                if (context.getPackageName().equals(getCurrentProcessName(context))) {
                    // Any value other than exactly "release", including a missing entry (null),
                    // selects the debug base URL.
                    MDPLocationCollectionManager.initialize(context, "release".equals(mdp_environment) ?
                            OPEN_API_URL_RELEASE : OPEN_API_URL_DEBUG);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the running processes for this pid. It returns "" when the list is unavailable or has
     * no match, and "" then fails the package-name comparison, so no initialization happens.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses()==null){
            return processName;
        }
        if (null == manager.getRunningAppProcesses() || manager.getRunningAppProcesses().size() <= 0) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * Null until onCreate runs.
     */
    public static MdpApplication sInstance = null;

    //同意隐私协议后初始化sdk
    public static void initSdk() {
        // Repeats onCreate's meta-data lookup and main-process check, for use after the agreement
        // is accepted, as the plugin's initMdpSdk call does.
        try {
            Log.d(TAG, "同意隐私协议进行sdk初始化");
            Log.d(TAG, "PackageName:" + sInstance.getPackageName());
            String mdp_environment = sInstance.getPackageManager().getApplicationInfo(sInstance.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("MDP_ENVIRONMENT");
            Log.d(TAG, "mdp_environment:" + mdp_environment);
            if (sInstance.getApplicationContext().getPackageName().equals(getCurrentProcessName(sInstance.getApplicationContext()))) {
                MDPLocationCollectionManager.initialize(sInstance.getApplicationContext(), "release".equals(mdp_environment) ?
                        OPEN_API_URL_RELEASE : OPEN_API_URL_DEBUG);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
