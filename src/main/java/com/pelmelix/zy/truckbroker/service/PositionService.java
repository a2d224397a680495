/*
 * Runs a foreground service that reports the device position in two ways, chosen by the start
 * intent's action. start_loc_track registers a LocationListener; upload turns each fix into JSON,
 * and post sends it to baseUrl on one background thread. start_mot_send_track hands a shipping
 * note to MotUploadUtils and, when a baseUrl came along, starts the same upload. stop_loc_track
 * ends both and stops the service, and onDestroy repeats that cleanup. Upload settings live in
 * fields that each start overwrites.
 */
package com.pelmelix.zy.truckbroker.service;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 前台定位服务：自有轨迹上传（start_loc_track）、国家部委定位指令循环（start_mot_send_track），
 * stop_loc_track 停止全部上传并结束服务。由 MyFlutterPlugin 启动。
 */
public class PositionService extends Service {
    private static final String TAG = "PositionService";
    private static final String CHANNEL_ID = "position_service";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Passed as minTime with a minDistance of 0, so updates are limited by time only.
     */
    private static final long LOC_MIN_TIME = 10000L;   //两次定位最小间隔(ms)
    /**
     * Set in onCreate and null until this service has been created.
     */
    public static Application app;                   //LocationOpenApi.init 需要 Application
    /**
     * Replaced by the authData extra on each start_mot_send_track and null before the first one.
     */
    public static Map<String, String> authData;
    /**
     * A single thread, so posts run in the order fixes arrive and never overlap.
     */
    private final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    private final KeepLiveReceiver keepLiveReceiver = new KeepLiveReceiver();
    private LocationManager locationManager;
    /**
     * baseUrl, ownParams and headers are written by startLocUpload and read by upload; both run on
     * the main thread.
     */
    private String baseUrl;
    private Map<?, ?> ownParams;
    private Map<?, ?> headers;

    /**
     * One listener instance, so removeUpdates can cancel whatever registration an earlier start
     * made.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            upload(location);
        }

        // 以下三个方法在 API 30 以前是抽象方法，必须实现
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = getApplication();
        // Notification channels exist only from API 26, and the channel must exist before
        // startForeground posts its notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "定位服务", NotificationManager.IMPORTANCE_LOW));
        }
        // Goes foreground in onCreate, before any command arrives; the ongoing low-importance
        // notification stays until stopForeground.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("定位服务运行中")
                .setOngoing(true)
                .build());
        // The receiver for screen on and off is registered here, once per instance, and matched by
        // the unregister in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(keepLiveReceiver, filter);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so the service stays as it
        // was.
        String action = intent == null ? null : intent.getAction();
        Log.e(TAG, "onStartCommand action:" + action);
        if ("start_loc_track".equals(action)) {
            startLocUpload(intent);
        } else if ("start_mot_send_track".equals(action)) {
            // The extra must be a Map, or the cast throws ClassCastException; its entry types are
            // not checked here.
            authData = (Map<String, String>) intent.getSerializableExtra("authData");
            // The single params extra is wrapped in a one-element list, so notes has exactly one
            // entry.
            ShippingNoteInfo[] notes = LocUploadUtils.getShippingNote(Collections.singletonList(intent.getSerializableExtra("params")));
            // interval stays 0 when the extra is absent or not a whole number.
            // Long.parseLong(null) also throws NumberFormatException, so a missing extra lands in
            // the catch.
            long interval = 0;
            try {
                interval = Long.parseLong(intent.getStringExtra("interval"));
            } catch (NumberFormatException e) {
                Log.e(TAG, "interval 无效：" + intent.getStringExtra("interval"));
            }
            // initSdk runs on every start_mot_send_track, before send.
            MotUploadUtils.getInstance().initSdk();
            MotUploadUtils.getInstance().send(intent.getStringExtra("vehicleNumber"), intent.getStringExtra("driverName"),
                    intent.getStringExtra("remark"), notes, interval);
            // The upload to baseUrl starts here only when the same intent carries a non-empty
            // baseUrl.
            if (!TextUtils.isEmpty(intent.getStringExtra("baseUrl"))) {
                startLocUpload(intent);
            }
        } else if ("stop_loc_track".equals(action)) {
            // Stops both uploads before leaving the foreground; stopForeground(true) also removes
            // the notification.
            stopUploads();
            stopForeground(true);
            stopSelf();
        }
        // 上传参数只随 Dart 发来的 intent 而来，进程被杀后无从恢复，故不自动重启
        return START_NOT_STICKY;
    }

    /**
     * 按 GPS（未开启时用网络）定位，每次定位结果上传到 baseUrl
     */
    private void startLocUpload(Intent intent) {
        // Every call replaces all three fields, and ownParams and headers become null when their
        // extras are absent.
        baseUrl = intent.getStringExtra("baseUrl");
        ownParams = (Map<?, ?>) intent.getSerializableExtra("ownParams");
        headers = (Map<?, ?>) intent.getSerializableExtra("headers");
        // With neither permission granted, the new settings are still stored, and any listener
        // registered by an earlier start keeps running and now posts with them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "没有定位权限，无法上传位置");
            return;
        }
        try {
            // The provider is chosen once: GPS if it is enabled at this moment, else network. It
            // does not switch later if GPS is turned on.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Clears any earlier request for this listener before registering with the chosen
            // provider.
            locationManager.removeUpdates(locationListener);
            // Callbacks arrive on the main looper, so upload runs on the main thread and only the
            // network post moves to uploadExecutor.
            locationManager.requestLocationUpdates(provider, LOC_MIN_TIME, 0, locationListener, Looper.getMainLooper());
        } catch (Exception e) {
            Log.e(TAG, "开启定位失败：" + e.getMessage());
        }
    }

    /**
     * ownParams 加上经纬度和定位时间组成 JSON，在上传线程中 POST 到 baseUrl
     */
    private void upload(Location location) {
        // Snapshots url and headers, so a start handled before this queued post runs cannot change
        // what the post uses.
        final String url = baseUrl;
        final Map<?, ?> header = headers;
        try {
            // The fix fields are added after ownParams, so they overwrite entries with the same
            // names. For example, {orderId=7} with a fix at 116.4, 39.9 gives orderId 7, longitude
            // 116.4, latitude 39.9 and time set to the fix's epoch milliseconds.
            JSONObject json = ownParams == null ? new JSONObject() : new JSONObject(ownParams);
            json.put("longitude", location.getLongitude());
            json.put("latitude", location.getLatitude());
            json.put("time", location.getTime());
            final String body = json.toString();
            // Once onDestroy has shut the executor down, execute throws
            // RejectedExecutionException, which the catch below logs.
            uploadExecutor.execute(() -> post(url, body, header));
        } catch (Exception e) {
            Log.e(TAG, "位置上传失败：" + e.getMessage());
        }
    }

    private void post(String url, String body, Map<?, ?> header) {
        HttpURLConnection conn = null;
        try {
            // A null or malformed baseUrl throws here and is only logged.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Caps connecting and reading at 15 s each, so one stalled post delays the
            // single-threaded queue by a bounded time.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json");
            // Headers from Dart are set after Content-Type, so they can override it.
            if (header != null) {
                for (Map.Entry<?, ?> entry : header.entrySet()) {
                    conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            // Closing the stream finishes the body before getResponseCode waits for the answer.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Any code outside 200 to 299 is logged, and the post is not retried.
            if (code / 100 != 2) {
                Log.e(TAG, "位置上传失败，code=" + code);
            }
        } catch (Exception e) {
            Log.e(TAG, "位置上传失败：" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void stopUploads() {
        // Runs for stop_loc_track and again from onDestroy, so a stop command leads to two calls.
        locationManager.removeUpdates(locationListener);
        MotUploadUtils.getInstance().onDestory();
    }

    @Override
    public void onDestroy() {
        // onCreate always registers the receiver, so this unregister always has a match.
        unregisterReceiver(keepLiveReceiver);
        stopUploads();
        // shutdown lets posts already queued finish on the worker thread but rejects new ones.
        uploadExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only by start intents.
        return null;
    }
}
