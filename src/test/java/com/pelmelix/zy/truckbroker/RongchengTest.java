/*
 * Robolectric tests drive the app's two plugin method channels, rongcheng_common and
 * zyb_android_channel, with Dart-side calls. Each test checks the reply together with the Android
 * effect the call leaves: an activity started, a permission request, a window flag, a broadcast or
 * a log line. Helpers wrap the inherited call and received methods, and most take the channel name
 * so both plugins are held to one expectation. Push events reach Dart through a broadcast receiver
 * that the plugin keeps in a static field, so listenPush clears that field first. Lifecycle events
 * arrive on their own channel.
 */
package com.pelmelix.zy.truckbroker;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.example.rongcheng_common.RongchengCommonPlugin;
import com.example.rongcheng_flutter.EventUtils;
import com.example.rongcheng_flutter.ToolsUtils;
import com.example.rongcheng_flutter.UmengPushClickActivity;
import com.huawei.system.BuildEx;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RongchengTest extends AppTestBase {
    /**
     * RC and ZY are the two method channels under test; PUSH is the event channel that push
     * broadcasts are forwarded to.
     */
    private static final String RC = "rongcheng_common", ZY = "zyb_android_channel", PUSH = "PushEventChannelPlugin";
    /**
     * Order matters: askGps compares the whole requested array, fine location then coarse.
     */
    private static final String[] GPS = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    /**
     * Reply of the last launchWxMiniProgram call made by wx, kept because wx itself returns the
     * query arguments instead.
     */
    private Envelope wxReply;

    /**
     * Gives only the reply value; tests that care about the reply kind (error, or null while
     * pending) use call directly.
     */
    private Object v(String ch, String method, Object args) {
        return call(ch, method, args).value;
    }

    /**
     * Pops the next recorded activity start, or null when none is left, which the failure and
     * unknown-type tests rely on.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * True when any message logged under exactly this tag contains the text.
     */
    private boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(msg));
    }

    /** WeChat installed with the signature the SDK checks for (read from the SDK itself); the mini-program query's args. */
    private String[] wx(String ch, Object type) throws Exception {
        String cert;
        // Decoding as ISO-8859-1 maps each byte to one char, so the hex text inside the class
        // bytes survives for the regex, which keeps the first hex run that starts with the
        // pattern's prefix.
        try (InputStream in = WXAPIFactory.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            cert = new String(in.readAllBytes(), "ISO-8859-1").replaceAll("(?s).*?(308202eb[0-9a-f]+).*", "$1");
        }
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(cert)};
        shadowOf(app.getPackageManager()).installPackage(wx);
        // The cursor registered for the provider URI records the selection arguments of the query
        // made on it; with no query, selectionArgs stays null, which is what the "dev" cases
        // assert.
        RoboCursor cursor = new RoboCursor();
        shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), cursor);
        wxReply = call(ch, "launchWxMiniProgram", map("id", "gh_1", "path", "pages/a?x=1", "type", type));
        // Index 3 holds the mini-program type sent, as the blank-type test reads it.
        return cursor.selectionArgs;
    }

    private List<Object> statuses(String ch) {
        // Order gps, camera, storage, matching the expected lists in permissions.
        return asList(v(ch, "getGpsPermissionStatus", null), v(ch, "getCameraPermissionStatus", null), v(ch, "getStoragePermissionStatus", null));
    }

    private void permissions(String ch) {
        // This leaves coarse location and write storage ungranted, so gps and storage read "0"
        // while camera reads "1".
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE);
        assertEquals(asList("0", "1", "0"), statuses(ch)); // one of a group missing -> "0"
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE);
        assertEquals(asList("1", "1", "1"), statuses(ch));
    }

    /**
     * Both providers are set on every call so an earlier call's state doesn't carry over; b6 shows
     * network alone gives "1", c5 shows gps alone does too.
     */
    private Object gpsService(String ch, boolean gps, boolean network) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        return v(ch, "getGpsServiceStatus", null);
    }

    private Intent settings(String ch, String type) {
        // The reply is ignored; the result is the activity started, or null when the type starts
        // none, as with "9".
        call(ch, "gotoSystemSettingsPage", map("type", type));
        return next();
    }

    private void assertAppDetails(Intent i) {
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }

    /**
     * Reads FLAG_KEEP_SCREEN_ON after the call: "1" sets it, and "0" or a null type clears it.
     */
    private boolean keepsScreenOn(String ch, String type) {
        call(ch, "setAppBrightScreen", map("type", type));
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** applyGpsPermission, then the user decides; the pending answer. */
    private Envelope askGps(String ch, boolean grant) {
        // The reply stays pending (kind null) until the result arrives.
        Envelope reply = call(ch, "applyGpsPermission", null);
        assertArrayEquals(GPS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(reply.kind);
        // The shadow permission state is set before the callback so that it agrees with the result
        // array, in case the plugin rechecks it.
        if (grant) shadowOf(app).grantPermissions(GPS); else shadowOf(app).denyPermissions(GPS);
        // Request code 0 is the plugin's own; 0 and -1 are PERMISSION_GRANTED and
        // PERMISSION_DENIED.
        activity.onRequestPermissionsResult(0, GPS, new int[]{grant ? 0 : -1, grant ? 0 : -1});
        return reply;
    }

    /** Listens to push events; the plugin's receiver (and its sink) is process-wide, so start afresh. */
    private void listenPush() {
        // Without this reset, a receiver left by an earlier test would keep forwarding to its old
        // sink.
        ReflectionHelpers.setStaticField(RongchengCommonPlugin.class, "broadcastReceiver", null);
        dart.listen(PUSH, null);
    }

    private void push(String... extras) {
        Intent i = new Intent(RongchengCommonPlugin.ACTION_VEHICLE_LOCATION_RECEIVED);
        // Extras come as key, value pairs; an odd count throws on the last key.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        app.sendBroadcast(i);
        // Lets the queued broadcast be handled before the test reads what Dart received.
        idle();
    }

    @Test
    public void b1_platformVersions() {
        // getPlatformVersion adds a prefix to the release, while platformVersion returns it bare.
        assertEquals("Android0000 " + Build.VERSION.RELEASE, v(RC, "getPlatformVersion", null));
        assertEquals(Build.VERSION.RELEASE, v(RC, "platformVersion", null));
    }

    @Test
    public void b2_launchAliAuthAnswersStateAndErrorCode() {
        // A non-empty token gives state "2" with the face-capture message; an empty token gives
        // "-1" before any capture is tried.
        assertEquals(map("state", "2", "errorCode", "not verified: face capture is not available"), v(RC, "launchAliAuth", map("token", "t1")));
        assertEquals(map("state", "-1", "errorCode", "verification token is empty"), v(RC, "launchAliAuth", map("token", "")));
    }

    @Test
    public void b3_launchWxMiniProgramReachesWeChat() throws Exception {
        // RC sends the placeholder app id here, while ZY sends an empty one (c2).
        assertArrayEquals(new String[]{"YOUR_WX_APP_ID", "gh_1", "pages/a?x=1", "2", ""}, wx(RC, "2"));
        assertEquals(true, wxReply.value);
    }

    @Test
    public void b4_installApkStartsInstallerWithContentUri() {
        // The file need not exist: the content URI is built from the path alone.
        assertEquals("success", v(RC, "installApk", map("filePath", new File(app.getFilesDir(), "u.apk").getPath())));
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The URI joins the fileprovider authority, the "files" path name and the file name; a
        // path outside the provider's roots gives an error reply instead.
        assertEquals("content://com.pelmelix.zy.truckbroker.fileprovider/files/u.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void b5_permissionStatuses() {
        permissions(RC);
    }

    @Test
    public void b6_gpsServiceStatus() {
        assertEquals("0", gpsService(RC, false, false));
        assertEquals("1", gpsService(RC, false, true));
    }

    @Test
    public void b7_gotoSystemSettingsPageTypes() {
        assertAppDetails(settings(RC, "1"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings(RC, "2").getAction());
        // Type "3" picks a vendor page by manufacturer: Xiaomi gets the security center with
        // extra_pkgname, vivo the permission manager with "packagename", and an unmatched maker
        // the app details page.
        ShadowBuild.setManufacturer("Xiaomi");
        Intent vendor = settings(RC, "3");
        assertEquals("com.miui.securitycenter", vendor.getComponent().getPackageName());
        assertEquals(app.getPackageName(), vendor.getStringExtra("extra_pkgname"));
        // Type "4" starts no activity; it sends the floating-window broadcast and still answers
        // "success".
        assertEquals("success", v(RC, "gotoSystemSettingsPage", map("type", "4")));
        assertEquals("zy.wccyr.floatingWindow", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void b8_setAppBrightScreen() {
        assertTrue(keepsScreenOn(RC, "1"));
        assertFalse(keepsScreenOn(RC, "0"));
        // Clearing the flag answers "success" as well.
        assertEquals("success", v(RC, "setAppBrightScreen", map("type", "0")));
    }

    @Test
    public void b9_applyGpsPermissionAnswersOnceGranted() {
        // Granting gives "1"; denying gives "0" (c8).
        assertEquals("1", askGps(RC, true).value);
    }

    @Test
    public void b10_suspensionFrameStatusAndSettings() {
        // Stays "0" until overlays are allowed through ShadowSettings.
        assertEquals("0", v(RC, "getSuspensionFrameStatus", null));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals("1", v(RC, "getSuspensionFrameStatus", null));
        assertEquals("success", v(RC, "setSuspensionFrameStatus", null));
        Intent i = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }

    @Test
    public void b11_phoneBrandLowerCaseHongmengOnHarmonyOs() {
        ShadowBuild.setBrand("HUAWEI");
        assertEquals("huawei", v(RC, "getPhoneBrand", null));
        // A Harmony OS brand overrides the lower-cased build brand; the finally restores the
        // static field so later tests see plain Android.
        BuildEx.osBrand = "Harmony";
        try {
            assertEquals("hongmeng", v(RC, "getPhoneBrand", null));
        } finally {
            BuildEx.osBrand = "android";
        }
    }

    @Test
    public void b12_setAgreeProtocolStatusStored() {
        assertEquals("success", v(RC, "setAgreeProtocolStatus", map("status", "1")));
        // The status set over the channel reads back through ToolsUtils.
        assertEquals("1", ToolsUtils.getIsAgreeProtocolStatus(app));
    }

    @Test
    public void b13_initMainSdkInitialisesSdksThroughBroadcast() {
        assertEquals("success", v(RC, "initMainSdk", null));
        assertTrue(logged("MiPushRegistar", "Xiaomi push channel registered"));
        assertTrue(logged("ZhugeSDK.init", "initialised for " + app.getPackageName()));
    }

    @Test
    public void b14_pushBroadcastReachesDart() {
        listenPush();
        // The broadcast's extras arrive in Dart as a map.
        push("eventType", "pushToken", "deviceToken", "tok");
        assertEquals(map("eventType", "pushToken", "deviceToken", "tok"), received(PUSH).get(0).value);
    }

    @Test
    public void c1_platformVersion() {
        assertEquals("Android0000 " + Build.VERSION.RELEASE, v(ZY, "getPlatformVersion", null));
    }

    @Test
    public void c2_launchWxMiniProgramReachesWeChat() throws Exception {
        assertArrayEquals(new String[]{"", "gh_1", "pages/a?x=1", "1", ""}, wx(ZY, "1"));
    }

    @Test
    public void c3_rpsdkInitInitialisesVerification() {
        call(ZY, "RPSDK_init", null);
        assertTrue(logged("RPVerify", "init " + app.getPackageName()));
    }

    @Test
    public void c5_permissionAndGpsServiceStatuses() {
        permissions(ZY);
        assertEquals("0", gpsService(ZY, false, false));
        assertEquals("1", gpsService(ZY, true, false));
    }

    @Test
    public void c6_gotoSystemSettingsPageTypes() {
        assertAppDetails(settings(ZY, "1"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings(ZY, "2").getAction());
        ShadowBuild.setManufacturer("vivo");
        Intent vendor = settings(ZY, "3");
        assertEquals("com.vivo.permissionmanager", vendor.getComponent().getPackageName());
        assertEquals(app.getPackageName(), vendor.getStringExtra("packagename"));
    }

    @Test
    public void c7_setAppBrightScreen() {
        assertTrue(keepsScreenOn(ZY, "1"));
        assertFalse(keepsScreenOn(ZY, null));
    }

    @Test
    public void c8_applyGpsPermissionAnswersOnceDenied() {
        assertEquals("0", askGps(ZY, false).value);
    }

    @Test
    public void c9_suspensionFrameStatusAndSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals("1", v(ZY, "getSuspensionFrameStatus", null));
        call(ZY, "setSuspensionFrameStatus", null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
    }

    @Test
    public void c13_lifecycleEventsReachDart() {
        // Only one resume is called here, so the first onResume comes from the controller's
        // earlier setup; stop adds no event, and only onResume carries a map (empty).
        controller.pause().resume().pause().stop().destroy();
        List<Object> got = new ArrayList<>();
        for (DartSide.Received r : received("rongcheng_common/lifecycle_event")) {
            got.add(r.method + "=" + r.value);
        }
        assertEquals(asList("onResume={}", "onPause=null", "onResume={}", "onPause=null", "onDestroy=null"), got);
    }

    @Test
    public void c14_toolsUtilsAgreementStatusAndMainSdkInit() {
        // Before anything is stored, the status reads as an empty string.
        assertEquals("", ToolsUtils.getIsAgreeProtocolStatus(app));
        ToolsUtils.setIsAgreeProtocolStatus(app, "0");
        assertEquals("0", ToolsUtils.getIsAgreeProtocolStatus(app));
        UMConfigure.sAppkey = null; // the SDK keeps the key for the process
        ToolsUtils.initMainApplicationSdk(app);
        // initMainApplicationSdk configures the Umeng key that UMUtils then reports.
        assertEquals("truckbroker-umeng-appkey", UMUtils.getAppkey(app));
        // Each vendor push registrar logs its registration under its own tag.
        for (String tag : new String[]{"MiPushRegistar", "HuaWeiRegister", "OppoRegister", "VivoRegister"}) {
            assertTrue(tag, logged(tag, "registered for " + app.getPackageName()));
        }
        EventUtils.sendEvent("e");
        // Events are logged as JSON carrying the app name.
        assertTrue(logged("ZhugeSDK", "\"app\":\"Truck Broker\""));
    }

    @Test
    public void c15_pushClickActivityOpensAppAndFinishes() {
        // A body with after_open "go_app" makes the activity open MainActivity and finish during
        // create.
        Intent tap = new Intent(app, UmengPushClickActivity.class).putExtra("body", "{\"title\":\"t\",\"text\":\"x\",\"after_open\":\"go_app\"}");
        UmengPushClickActivity a = Robolectric.buildActivity(UmengPushClickActivity.class, tap).create().get();
        assertEquals(new ComponentName(app, MainActivity.class), next().getComponent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wxBlankTypeMeansReleaseNonNumberSendsNothing() throws Exception {
        // A blank or null type is sent as "0", while a non-number like "dev" makes no query, so
        // the args are null.
        assertEquals("0", wx(RC, " ")[3]);
        assertEquals("0", wx(ZY, null)[3]);
        assertNull(wx(RC, "dev"));
        assertNull(wx(ZY, "dev"));
    }

    @Test
    public void installApkFailuresAnswerDartWithError() {
        assertEquals("error", call(RC, "installApk", map("filePath", "/nowhere/u.apk")).kind); // outside the provider's paths
        // A missing filePath is an error too, and neither failure starts an activity.
        assertEquals("error", call(RC, "installApk", map()).kind);
        assertNull(next());
    }

    @Test
    public void settingsPageFallsBackToAppDetailsAndIgnoresUnknownType() throws Exception {
        // An unknown type starts nothing.
        assertNull(settings(RC, "9"));
        ShadowBuild.setManufacturer("Google");
        assertAppDetails(settings(ZY, "3"));
        // Registers a resolvable app-details activity; with checkActivities on, starting an intent
        // that resolves to nothing throws, so the Huawei page fails and the plugin falls back to
        // this one.
        ComponentName details = new ComponentName("com.android.settings", "AppInfo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
        shadowOf(app).checkActivities(true); // the Huawei page is missing here
        ShadowBuild.setManufacturer("HUAWEI");
        assertAppDetails(settings(RC, "3"));
    }

    @Test
    public void gpsPermissionAnswerOnlyForItsRequestAndOnlyWhenAllGranted() {
        Envelope rc = call(RC, "applyGpsPermission", null);
        // A result for another request code leaves the reply pending.
        activity.onRequestPermissionsResult(7, GPS, new int[]{0, 0}); // someone else's request
        assertNull(rc.kind);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION); // coarse refused
        // One refused permission is enough for "0".
        activity.onRequestPermissionsResult(0, GPS, new int[]{0, -1});
        assertEquals("0", rc.value);
    }

    @Test
    public void pushEventsReachOnlyTheCurrentListener() {
        listenPush();
        // Listening twice must replace the receiver, not add one, so a single event is received
        // once.
        dart.listen(PUSH, null);  // listened again: one receiver, one event
        push("eventType", "pushToken", "deviceToken", "b");
        assertEquals(1, received(PUSH).size());
        assertEquals(map("eventType", "pushToken", "deviceToken", "b"), received(PUSH).get(0).value);
        // Destroying the first activity and building a new MainActivity gives a new engine whose
        // DartSide then listens.
        controller.pause().stop().destroy();  // a new engine listens
        DartSide dart2 = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor().getDartSide();
        dart2.listen(PUSH, null);
        push("eventType", "pushToken", "deviceToken", "c");
        // The old listener's count stays at one, so the event went only to dart2.
        assertEquals(1, received(PUSH).size());
        assertEquals(map("eventType", "pushToken", "deviceToken", "c"), dart2.received.get(dart2.received.size() - 1).value);
    }

    @Test
    public void pushEventsCarryTheExtrasOfTheirType() {
        listenPush();
        // Each type forwards only its own extras: pushContent keeps sound and message,
        // pushMymessage only message, and a broadcast with no type gives just a null eventType;
        // deviceToken is dropped in all three.
        push("eventType", "pushContent", "sound", "s", "message", "m", "deviceToken", "x");
        push("eventType", "pushMymessage", "message", "m2", "sound", "x");
        push("deviceToken", "x");
        List<Object> got = new ArrayList<>();
        for (DartSide.Received r : received(PUSH)) got.add(r.value);
        assertEquals(asList(map("eventType", "pushContent", "sound", "s", "message", "m"),
                map("eventType", "pushMymessage", "message", "m2"), map("eventType", null)), got);
    }
}
