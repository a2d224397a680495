/*
 * Runs a repeating location-report loop for shipping orders through LocationOpenApi. A singleton
 * stores the vehicle, driver, remark and orders, authorizes with the SDK when needed, then posts a
 * runnable on a main-looper Handler that calls the SDK send. Each send result picks the next
 * delay, either from the SDK's returned interval or from a fixed retry delay, and posts the same
 * runnable again, so one chain of posts carries the loop. On failure, status codes route the loop
 * to re-authorization, a start call, a growing back-off or a plain retry. The last delay is saved
 * with its timestamp in SharedPreferences, so a later send can resume the remaining wait, and
 * onDestory stops the loop.
 */
package com.pelmelix.zy.truckbroker.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.rongcheng_flutter.EventUtils;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;
import com.pelmelix.flutter.mdp_flutter_plugin.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * 国家部委定位指令实现类
 */
public class MotUploadUtils {
    final String TAG = "MotUploadUtils";
    /**
     * Opened in initSdk and null until then; in that case saveInterval and getInterval fail inside
     * their catch blocks and fall back.
     */
    SharedPreferences mPreferences;
    SharedPreferences.Editor mPreferencesEditer;
    private static volatile MotUploadUtils instance;
    /**
     * Static, so it survives across send calls; the auth callbacks set it and status 888888 clears
     * it, but onDestory leaves it as it is.
     */
    private static boolean isAuth;                  //是否认证标志
    /**
     * Set by onDestory and cleared by send; it is checked when the runnable fires and in the send
     * callbacks, so a result that arrives after a stop schedules nothing more.
     */
    private static boolean isStop;                  //是否停止发送标志
    private String mVehicleNum = "";
    private String mDriverName = "";
    private String mRemark = "";
    /**
     * Delay in milliseconds for the next sendTimeOut post; each scheduling path sets it just
     * before it calls sendTimeOut.
     */
    private long mInterval = 500;
    /**
     * Only element 0's shipping note number is read here, as a label for events and logs; the
     * whole array goes to the SDK.
     */
    private static volatile ShippingNoteInfo[] mOrderArry;
    private static volatile Handler mHandler;
    private static int authRetryTimes;                //认证重试次数
    /**
     * Unlike authRetryTimes, this counter and sendRetryTimes are reset only in onDestory, so their
     * 30 attempts count across a whole run.
     */
    private static int startRetryTimes;                //start重试次数
    private static int sendRetryTimes;                //发送重试次数
    /**
     * When a counter reaches this value, the failing branch posts nothing and the loop halts until
     * send is called again.
     */
    private static int MAX_RETRY_TIMES = 30;          //最大失败重试次数
    /**
     * Reset only in onDestory; each 100026 failure adds another 10000 ms to the delay.
     */
    private static int intervalRetryTimes;            //100026失败重试次数
    /**
     * Filled on the first getInstance call; authSdk uses it as the app id when authData gives
     * none.
     */
    private static String packageName = "";
    private static long interval = 31000L;

    private MotUploadUtils() {
    }

    /**
     * Double-checked locking: because instance is volatile, the inner null check sees a fully
     * built object. PositionService.app must be set before the first call.
     */
    public static MotUploadUtils getInstance() {
        if (instance == null) {
            synchronized (MotUploadUtils.class) {
                if (instance == null) {
                    instance = new MotUploadUtils();
                    packageName = PositionService.app.getPackageName();
                }
            }
        }
        return instance;
    }

    /**
     * 国家部委定位SDK初始化
     */
    public void initSdk() {
        // Failures are reported as an event and a log entry instead of being thrown; if the
        // preferences call throws, the preferences stay null.
        try {
            mPreferences = PositionService.app.getSharedPreferences("motupload-settiong", Context.MODE_PRIVATE);
            mPreferencesEditer = mPreferences.edit();
            LocationOpenApi.init(PositionService.app);
            EventUtils.sendEvent("部SDK初始化", "状态", "成功");
            Log.e(TAG, "国家部委SDK初始化成功");

        } catch (Exception e) {
            Log.e(TAG, "国家部委SDK初始化失败");
            EventUtils.sendEvent("部SDK初始化", "状态", "失败", "原因", e.getMessage());
        }

    }

    /**
     * 国家部委定位指令授权
     */
    public void authSdk() {
        /*
         * 授权
         */
        String andriodAppId = PositionService.authData.get("andriodAppId");
        // TextUtils.isEmpty also covers null, so a missing key falls back to the package name as
        // well.
        if (TextUtils.isEmpty(andriodAppId)) {
            andriodAppId = packageName;
        }
        EventUtils.sendEvent("运单触发部SDK-auth", "SDK状态", "auth授权中");
        // All credentials and the environment come from PositionService.authData; only the
        // listener decides whether the loop goes on.
        LocationOpenApi.auth(PositionService.app, andriodAppId, PositionService.authData.get("andriodAppSecurity")
                , PositionService.authData.get("andriodEnterpriseSenderCode")
                , PositionService.authData.get("environment"), new OnResultListener() {
                    @Override
                    public void onFailure(String status, String errorMsg) {
                        isAuth = false;
                        authRetryTimes++;
                        // Status 100014, or a 30th failure, ends retrying; nothing is posted and
                        // isAuth stays false.
                        if (authRetryTimes < MAX_RETRY_TIMES && !"100014".equals(status)) {  //授权失败重试策略
                            // The retry goes through sendTimeOut, which posts the send runnable
                            // after 5 s rather than calling authSdk again.
                            mInterval = 5000L;
                            EventUtils.sendEvent("运单触发部SDK-auth", "SDK状态", "auth授权失败", "原因", status + "5秒后重试，" + errorMsg);
                            sendTimeOut();
                        } else {
                            EventUtils.sendEvent("运单触发部SDK-auth", "SDK状态", "auth授权失败", "原因", status + ":" + errorMsg);
                        }
                        Log.e(TAG, "部委SDK授权失败：errorCode=" + status + "，errorMsg=" + errorMsg);
                    }

                    @Override
                    public void onSuccess(List<ShippingNoteInfo> list) {
                        // Reset so that a later streak of failures gets a fresh 30 attempts.
                        authRetryTimes = 0;
                        isAuth = true;
                        Log.e(TAG, "部委SDK授权成功");
                        EventUtils.sendEvent("运单触发部SDK-auth", "SDK状态", "auth授权成功");
                        // Schedules the first send with the delay that send() computed, or with
                        // whatever delay the last branch left.
                        sendTimeOut();
                    }
                });
    }

    /**
     * 发送定位指令，未授权时先授权
     */
    public void send(String vehicleNum, String driverName, String remark, ShippingNoteInfo[] orderArry, long distanceTime) {

        try {

            // Stored because the runnable takes no arguments; every later send and start call in
            // the loop reads these fields.
            this.mVehicleNum = vehicleNum;
            this.mDriverName = driverName;
            this.mRemark = remark;
            this.mOrderArry = orderArry;
            // Resumes the remaining wait from the last saved interval; for example, 30000 ms saved
            // 12000 ms ago gives 18000 ms.
            mInterval = getInterval(distanceTime);

            // Clears an earlier stop and removes any queued send, so this call replaces the
            // pending post instead of adding a second one.
            isStop = false;
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            // Until authorization succeeds, scheduling waits for the auth callback.
            if (!isAuth) {
                authSdk();
            } else {
                sendTimeOut();

            }
        } catch (Exception e) {
            e.printStackTrace();
            EventUtils.sendEvent("运单触发部SDK失败", "SDK状态", "send失败", "原因", e.getMessage(), "单号", mOrderArry[0].getShippingNoteNumber());
            Log.e("MINISTRY_SDK", "init fail, error=[{}]" + e.getMessage());

        }

    }

    private void sendTimeOut() {
        Log.e(TAG, "sendTimeOut enter");
        // The setting is read fresh each time, so switching it off stops the loop at the next
        // reschedule.
        boolean needCallSend = Utils.getShareSettingBool("need_call_send");
        boolean isErr = mHandler == null;
        if (!needCallSend) {
            if (!isErr) {
                mHandler.removeCallbacks(mRunnable);
            }
            Log.e(TAG, "sendTimeOut needCallSend false");
        } else {
            if (isErr) {
                // Created lazily on the main looper, so the runnable, and the SDK calls it makes,
                // run on the main thread.
                mHandler = new Handler(PositionService.app.getMainLooper());
            }
            Log.e(TAG, "sendTimeOut postDelayed:" + mInterval);
            // postDelayed adds a post without removing an earlier one, so one chain depends on
            // each path posting once.
            mHandler.postDelayed(mRunnable, mInterval);
        }
    }

    /**
     * The same instance is used by every post and every removeCallbacks call; removal matches on
     * this instance.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            sendLocation();
        }
    };

    private void sendLocation() {

        Log.e(TAG, "sendLocation");
        final boolean needCallSend = Utils.getShareSettingBool("need_call_send");
        Log.e(TAG, "sendLocation needCallSend:" + needCallSend);
        // The stop flag and the setting are checked again at fire time: the setting may change
        // while a send is waiting, and a late auth or start callback may post a send after
        // onDestory has removed the pending one.
        if (!needCallSend || isStop) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            EventUtils.sendEvent("运单触发部SDK", "状态", "结束", "单号", mOrderArry[0].getShippingNoteNumber());
            Log.e(TAG, "sendLocation needCallSend false or isStop");
            return;
        }

        try {
            Log.e(TAG, "mot sending... shippingNoteNumber:" + mOrderArry[0].getShippingNoteNumber());
            EventUtils.sendEvent("运单触发部SDK", "SDK状态", "send进行中", "单号", mOrderArry[0].getShippingNoteNumber());
            // Only the result listener continues the loop; if this call throws, the catch below
            // reports it and nothing is scheduled again.
            LocationOpenApi.send(PositionService.app, mVehicleNum, mDriverName, mRemark, mOrderArry, new OnSendResultListener() {
                @Override
                public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                    if (isStop) {
                        EventUtils.sendEvent("运单触发部SDK成功", "SDK状态", "send成功", "状态", "结束", "单号", mOrderArry[0].getShippingNoteNumber());
                        Log.e(TAG, "mot send isStop false");
                        return;
                    }

                    // Takes the first note's interval; a null or empty list leaves the default of
                    // 30000 ms.
                    long interval = 30000L;
                    if (shippingNoteInfos != null && shippingNoteInfos.size() > 0) {
                        interval = shippingNoteInfos.get(0).getInterval();
                    }

                    mInterval = interval;
                    // Saved with the current time so that getInterval can later subtract the time
                    // that has passed.
                    saveInterval(mInterval);
                    Log.e(TAG, "mot send onSuccess newInterval:" + interval);
                    sendTimeOut();
                    EventUtils.sendEvent("运单触发部SDK成功", "SDK状态", "send成功", "下次发送时间间隔", String.valueOf(mInterval), "单号", mOrderArry[0].getShippingNoteNumber());

                }

                @Override
                public void onFailure(String status, String errorMsg, List<ShippingNoteInfo> list) {
                    Log.e(TAG, "mot send --onFailure--status:" + status + ",errorMsg:" + errorMsg);
                    EventUtils.sendEvent("运单触发部SDK失败", "SDK状态", "send失败", "原因", status + ":" + errorMsg, "单号", mOrderArry[0].getShippingNoteNumber());

                    if (isStop) {
                        EventUtils.sendEvent("运单触发部SDK失败", "SDK状态", "send失败", "状态", "结束", "单号", mOrderArry[0].getShippingNoteNumber());
                        Log.e(TAG, "mot send isStop false");
                        return;
                    }

                    // 888888 marks the SDK as unauthorized and re-authorizes; a successful auth
                    // then schedules the next send.
                    if ("888888".equals(status)) {
                        Log.e(TAG, "mot send onFailure status 888888 , call auth now ");
                        isAuth = false;
                        authSdk();
                    } else if ("888884".equals(status)) {
                        Log.e(TAG, "mot send onFailure status 888884 , call start now ");
                        // 888884 calls start with the same stored data; a successful start resumes
                        // the loop just as a successful send does.
                        LocationOpenApi.start(PositionService.app, mVehicleNum, mDriverName, mRemark, mOrderArry, new OnResultListener() {
                            @Override
                            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfo) {
                                Log.e(TAG, "mot send onFailure LocationOpenApi.start onSuccess");
                                // Falls back to 30000 ms when the SDK returns no note info, as after a send.
                                mInterval = shippingNoteInfo != null && shippingNoteInfo.size() > 0 ? shippingNoteInfo.get(0).getInterval() : 30000L;
                                EventUtils.sendEvent("运单触发部SDK成功", "SDK状态", "start成功", "下次发送时间间隔", String.valueOf(mInterval), "单号", mOrderArry[0].getShippingNoteNumber());
                                saveInterval(mInterval);
                                sendTimeOut();
                            }

                            @Override
                            public void onFailure(String status, String errorMsg) {
                                Log.e(TAG, "mot send onFailure LocationOpenApi.start status " + status + " , errorMsg: " + errorMsg);

                                EventUtils.sendEvent("运单触发部SDK失败", "SDK状态", "start失败", "原因", status + ":" + errorMsg, "单号", mOrderArry[0].getShippingNoteNumber());

                                // 110001 ends the loop: nothing is posted and no counter changes.
                                if ("110001".equals(status)) {
                                    Log.e(TAG, "mot stop upload now,please check amapy key！！");
                                    EventUtils.sendEvent("运单触发部SDK失败", "状态", "失败终止", "原因", "请运营检查高德SDK参数", "单号", mOrderArry[0].getShippingNoteNumber());
                                } else {
                                    startRetryTimes++;
                                    if (startRetryTimes < MAX_RETRY_TIMES) {

                                        // A start that fails with 888888 goes to authSdk without
                                        // changing isAuth.
                                        if ("888888".equals(status)) {
                                            Log.e(TAG, "mot send onFailure LocationOpenApi.start status 888888 , call auth now ");
                                            authSdk();
                                        } else {
                                            // Any other start failure retries through the send
                                            // runnable after 10 s.
                                            mInterval = 10000L;
                                            Log.e(TAG, "mot send onFailure LocationOpenApi.start onFailure Delayed 10000 retry:" + errorMsg);
                                            sendTimeOut();
                                        }
                                    }
                                }
                            }
                        });
                    } else if ("100026".equals(status)) {

                        long interval = 30000L;
                        intervalRetryTimes++;
                        if (list != null && list.size() > 0) {
                            interval = list.get(0).getInterval();
                            Log.e(TAG, "mot send onFailure  retry  newInterval  " + interval);
                        }
                        Log.e(TAG, "list size:" + (list == null ? 0 : list.size()));

                        // Back-off with no cap: an SDK interval of 30000 on the third 100026
                        // failure gives 30000 + 3 × 10000 = 60000 ms.
                        mInterval = interval + (intervalRetryTimes * 10000);
                        saveInterval(mInterval);
                        EventUtils.sendEvent("运单触发部SDK失败", "SDK状态", "send失败", "下次发送时间间隔", String.valueOf(mInterval), "单号", mOrderArry[0].getShippingNoteNumber());
                        Log.e(TAG, "mot send onFailure status 100026 , Delayed  " + mInterval + " retry");
                        sendTimeOut();
                    } else {
                        // 其它失败：延迟 10000 重试
                        Log.e(TAG, "mot send onFailure status , Delayed 10000  retry");
                        sendRetryTimes++;
                        // Only this plain retry is capped; the 100026 branch above has no limit.
                        if (sendRetryTimes < MAX_RETRY_TIMES) {
                            mInterval = 10000L;
                            sendTimeOut();
                        }
                    }

                }
            });
        } catch (Exception e) {
            // Nothing is posted here, so an exception thrown by the send call ends the loop.
            EventUtils.sendEvent("运单触发部SDK失败", "SDK状态", "send失败", "原因", e.getMessage(), "单号", mOrderArry[0].getShippingNoteNumber());
            Log.e("国家部委SDK发送定位指令失败", "未知错误：" + e.getMessage());
        }
    }


    private void saveInterval(long interval) {
        try {
            // Both values go into one commit, so the interval and its save time stay paired.
            mPreferencesEditer.putLong("interval", interval).putLong("intervalSaveTime", new Date().getTime());
            mPreferencesEditer.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据上次保存的间隔与保存时间计算剩余等待时间，不大于0时取3000
     */
    private long getInterval(long distanceTime) {
        // Kept when reading the preferences throws, for example before initSdk has run.
        long resultInterval = distanceTime;
        try {
            long now = new Date().getTime();

            // With nothing saved, the save time defaults to now and the interval to distanceTime,
            // so the elapsed time is 0 and distanceTime is returned.
            long saveTime = mPreferences.getLong("intervalSaveTime", now);
            long savedInterval = mPreferences.getLong("interval", distanceTime);
            long elapsedTime = now - saveTime;
            resultInterval = savedInterval - elapsedTime;
            Log.e(TAG, "saveTime :" + saveTime + "  saveInterval:" + savedInterval + "  intervalTime:" + elapsedTime + " resultInterval:" + resultInterval + " nowTime:" + now);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // An overdue wait, such as 30000 ms saved 40000 ms ago, gives -10000 and becomes 3000 ms;
        // a distanceTime of 0 or less also ends at 3000.
        if (resultInterval <= 0) {
            resultInterval = 3000;
        }

        return resultInterval;
    }

    public void onDestory() {
        // The flag stops callbacks already in flight, while removeCallbacks drops only the queued
        // post. isAuth and the saved interval are kept, so the next send may skip auth and resume
        // the saved wait.
        isStop = true;
        authRetryTimes = 0;
        startRetryTimes = 0;
        sendRetryTimes = 0;
        intervalRetryTimes = 0;
        mInterval = 500L;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        Log.e(TAG, "onDestory");
    }
}
