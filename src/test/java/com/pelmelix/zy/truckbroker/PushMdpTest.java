/*
 * Robolectric tests for four plugin channels: push messages on a raw message channel, analytics
 * calls on `garsaren`, WeChat answers delivered to the entry activity, and MDP SDK calls. Push
 * tests send a map carrying a `method` key through `dart.send`, then read the reply map or the
 * last message sent back to Dart. They also touch the `msg_share_data` preferences that the plugin
 * reads and writes. Analytics tests parse the last `ZhugeSDK` log line as a JSON event. MDP tests
 * chain register, load, unload and invoice calls and check the reply maps. Some tests reset
 * statics such as `UMConfigure.sAppkey` and `FlutterMain`'s `initialized` field, because
 * Robolectric keeps them between tests.
 */
package com.pelmelix.zy.truckbroker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.example.rongcheng_flutter.UmengPushClickActivity;
import com.example.umeng_push_flutter_plugin.UPushApplication;
import com.garsaren.garsaren.GarsarenPlugin;
import com.pelmelix.flutter.flutter_wechat_plugin.wxapi.FlutterWXEntryActivity;
import com.pelmelix.flutter.mdp_flutter_plugin.utils.MDPsdkUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import io.flutter.plugin.common.Envelope;
import io.flutter.view.FlutterMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs D (Umeng push), E (garsaren), F (WeChat answers), G (MDP). */
@SuppressWarnings("unchecked")
public class PushMdpTest extends AppTestBase {
    private static final String PUSH = "UmengPushFlutterPlugin", MDP = "mdp_flutter_plugin";
    /**
     * Success reply shape shared by most MDP calls; the `state` is the string "1", not a number.
     */
    private static final Map<String, Object> OK = map("message", "success", "state", "1");

    private Map<String, Object> push(Object... kv) {
        // Idling before reading the reply lets work posted to the main looper run first.
        Envelope e = dart.send(PUSH, map(kv));
        idle();
        return (Map<String, Object>) e.value;
    }

    private Object pushResult(String method) {
        // Keeps only the `result` entry of the reply map.
        return push("method", method).get("result");
    }

    private Map<String, Object> umInit() {
        // `logEnabled` is optional: `d1_umInitRepliesSuccess` gets the same reply without it.
        return push("method", "umInit", "appkey", "k1", "pushSecret", "s1", "logEnabled", true);
    }

    private SharedPreferences msgPrefs() {
        // Holds the `click_notification` flag and the `msg_content` payload, which
        // `isClickNotification` and `getPushMsgContent` answer from.
        return app.getSharedPreferences("msg_share_data", 0);
    }

    private Object lastSent(String channel) {
        List<io.flutter.embedding.engine.dart.DartSide.Received> r = received(channel);
        // Takes the newest message received on the channel; it throws when nothing has been
        // received on it.
        return r.get(r.size() - 1).value;
    }

    private UmengPushClickActivity tap(Intent intent) {
        // Runs the activity through its setup lifecycle, then idles so messages it posts to Dart
        // are delivered before the test reads them.
        UmengPushClickActivity a = Robolectric.buildActivity(UmengPushClickActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static boolean logged(String tag, String msg) {
        // Needs an exact message match, unlike the prefix counts elsewhere.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    // ---- D: Umeng push ----

    @Test
    public void d1_umInitRepliesSuccess() {
        assertEquals(map("method", "uMengInit", "result", "success"), umInit());
        assertEquals(map("method", "uMengInit", "result", "success"), push("method", "umInit", "appkey", "k1", "pushSecret", "s1"));
    }

    @Test
    public void d2_pushInitRepliesDeviceToken() {
        umInit();
        Map<String, Object> r = push("method", "pushInit");
        assertEquals("deviceToken", r.get("method"));
        // The device token comes back as 32 lowercase hex characters.
        assertTrue(((String) r.get("result")).matches("[0-9a-f]{32}"));
    }

    @Test
    public void d3_isClickNotificationAnswersOneOrZero() {
        // A missing flag answers the string "0", and a set one "1": strings, not booleans.
        assertEquals("0", pushResult("isClickNotification"));
        msgPrefs().edit().putBoolean("click_notification", true).commit();
        assertEquals("1", pushResult("isClickNotification"));
    }

    @Test
    public void d4_getPushMsgContentAnswersStoredPayload() {
        msgPrefs().edit().putString("msg_content", "{\"title\":\"T\"}").commit();
        assertEquals("{\"title\":\"T\"}", pushResult("getPushMsgContent"));
    }

    @Test
    public void d5_clearPushMsgClearsPayloadAndFlag() {
        msgPrefs().edit().putString("msg_content", "x").putBoolean("click_notification", true).commit();
        assertEquals(map("method", "clearPushMsg", "result", "success"), push("method", "clearPushMsg"));
        // After clearing, the payload answers an empty string, not null.
        assertEquals("", pushResult("getPushMsgContent"));
        assertEquals("0", pushResult("isClickNotification"));
    }

    @Test
    public void d6_shownNotificationAndItsTapReachDart() throws Exception {
        umInit();
        UMessage m = new UMessage(new JSONObject("{\"title\":\"Load ready\",\"text\":\"Go\"}"));
        // The raw JSON text is what reaches Dart, both on display and on tap.
        String raw = m.getRaw().toString();
        // Hands the message to the push agent's handler, which shows the notification and sends it
        // to Dart.
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, m);
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Load ready", shadowOf(shown.get(0)).getContentTitle());
        assertEquals(map("method", "notification", "result", raw), lastSent(PUSH));

        // Simulates a tap by launching the intent saved in the notification's content intent.
        UmengPushClickActivity a = tap(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals(map("method", "didClickNotification", "result", raw), lastSent(PUSH));
        assertEquals("1", pushResult("isClickNotification"));
        assertEquals(raw, pushResult("getPushMsgContent"));
        // A tap on a plain notification opens `MainActivity` and finishes the click activity.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(application = UPushApplication.class)
    public void d7_uPushApplicationStartsFlutterAndPreInitsUmeng() throws Exception {
        // Under this `@Config` the test application is `UPushApplication`, whose `onCreate` has
        // already run once, as the MultiDex log line shows.
        assertTrue(app instanceof UPushApplication);
        assertTrue(logged("MultiDex", "Installing application"));
        // Robolectric keeps statics between tests: start again from a fresh process's state
        Field f = FlutterMain.class.getDeclaredField("initialized");
        f.setAccessible(true);
        // Resets the initialised flag so the second `onCreate` starts Flutter again and logs it.
        f.set(null, false);
        UMConfigure.sAppkey = null;
        app.onCreate();
        assertTrue(logged("FlutterMain", "startInitialization " + app.getPackageName()));
        // The pre-init during `onCreate` sets this app key.
        assertEquals("truckbroker-umeng-appkey", UMConfigure.sAppkey);
        assertSame(app, UPushApplication.mApplication);
    }

    @Test
    public void dRules_failedRegistrationUnknownMethodAndCustomActionTap() throws Exception {
        UMConfigure.sAppkey = null; // no Umeng pre-init in this process
        Map<String, Object> r = push("method", "pushInit");
        assertEquals("pushInit", r.get("method"));
        // Registration without an app key fails with this prefix, and `pushInit` then answers
        // under its own name instead of `deviceToken`.
        assertTrue(((String) r.get("result")).startsWith("注册失败-1no app key"));
        // An unknown method gets an envelope with no kind.
        assertNull(dart.send(PUSH, map("method", "nope")).kind);

        umInit();
        String raw = "{\"title\":\"T\",\"after_open\":\"go_custom\"}";
        // A tap whose body asks for a custom `after_open` still reaches Dart, but sets no click
        // flag and starts no activity.
        UmengPushClickActivity a = tap(new Intent().putExtra("body", raw));
        assertEquals(map("method", "didClickNotification", "result", raw), lastSent(PUSH));
        assertEquals("0", pushResult("isClickNotification"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- E: garsaren / Zhuge ----

    private Envelope gar(String method, Object... args) {
        // Arguments travel as a list, in call order.
        return call("garsaren", method, list(args));
    }

    private static JSONObject lastEvent() throws Exception {
        // Throws if nothing has been logged under the tag, so each caller asserts right after a
        // call.
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("ZhugeSDK");
        return new JSONObject(l.get(l.size() - 1).msg);
    }

    @Test
    public void e1_identifySetsUserProperties() throws Exception {
        // The reply kind is "success" and the event carries the uid plus the properties map.
        assertEquals("success", gar("identify", "u1", map("city", "Wuhan")).kind);
        JSONObject ev = lastEvent();
        assertEquals("identify", ev.getString("event"));
        assertEquals("u1", ev.getString("uid"));
        assertEquals("Wuhan", ev.getJSONObject("properties").getString("city"));
    }

    @Test
    public void e2_trackLogsEvent() throws Exception {
        assertEquals("success", gar("track", "loadDone", map("weight", 12)).kind);
        JSONObject ev = lastEvent();
        assertEquals("loadDone", ev.getString("event"));
        assertEquals(12, ev.getJSONObject("properties").getInt("weight"));
    }

    @Test
    public void e3_trackRevenueLogsRevenue() throws Exception {
        assertEquals("success", gar("trackRevenue", map("price", 9.5)).kind);
        JSONObject ev = lastEvent();
        assertEquals("revenue", ev.getString("event"));
        assertEquals(9.5, ev.getJSONObject("properties").getDouble("price"), 0);
    }

    @Test
    public void e4_trackStartThenEndLogsDuration() throws Exception {
        assertEquals("success", gar("trackStart", "unload").kind);
        // The 3 s of simulated time comes back as a duration of 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("success", gar("trackEnd", "unload", map("ok", true)).kind);
        JSONObject ev = lastEvent();
        assertEquals("unload", ev.getString("event"));
        assertEquals(3000, ev.getLong("duration"));
        assertTrue(ev.getJSONObject("properties").getBoolean("ok"));
    }

    @Test
    public void e5_getPlatformVersionsAndRegisterWith() {
        String version = "Android " + Build.VERSION.RELEASE;
        assertEquals(version, call("garsaren", "getPlatformVersions", null).value);
        // With the handler removed the call is not implemented; `registerWith` attaches the plugin
        // again on the same channel.
        activity.getFlutterEngine().getDartExecutor().setMessageHandler("garsaren", null);
        assertEquals("notImplemented", call("garsaren", "getPlatformVersions", null).kind);
        GarsarenPlugin.registerWith(activity.getFlutterEngine().registrarFor("com.garsaren.garsaren.GarsarenPlugin"));
        assertEquals(version, call("garsaren", "getPlatformVersions", null).value);
    }

    @Test
    public void eRules_callsWithoutArgsRefusedUnknownNotImplemented() throws Exception {
        for (String m : new String[]{"identify", "track", "trackRevenue", "trackStart", "trackEnd"}) {
            // Each of the five methods refuses a call with null arguments, naming itself in the
            // error message, and logs no event.
            Envelope e = call("garsaren", m, null);
            assertEquals("error", e.kind);
            assertEquals("method " + m + " must have args", e.message);
        }
        assertTrue(ShadowLog.getLogsForTag("ZhugeSDK").isEmpty());
        assertEquals("notImplemented", gar("nope", "x").kind);
        gar("trackStart", "idle");
        // A null properties argument is accepted, and the event is still logged.
        assertEquals("success", gar("trackEnd", "idle", null).kind);  // no properties
        assertEquals("idle", lastEvent().getString("event"));
    }

    // ---- F: WeChat answers ----

    private Object wxAnswer(BaseResp resp) {
        Bundle b = new Bundle();
        // The answer is carried as bundle extras, in the form the SDK's own `toBundle` writes.
        resp.toBundle(b);
        // Read once, so the version extra and the value passed for the checksum extra use the same
        // number.
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, sdk, "com.tencent.mm"));
        FlutterWXEntryActivity a = Robolectric.buildActivity(FlutterWXEntryActivity.class, i).setup().get();
        // The entry activity finishes itself once it has passed the answer on.
        assertTrue(a.isFinishing());
        List<io.flutter.embedding.engine.dart.DartSide.Received> r = received("flutter_wechat_plugin");
        assertEquals("onResp", r.get(r.size() - 1).method);
        return r.get(r.size() - 1).value;
    }

    @Test
    public void f1_weChatAnswersReachDartAsStringMaps() {
        // The app is registered with an app id first, before any answer is delivered.
        call("flutter_wechat_plugin", "registerApp", map("appId", "wx0123456789abcdef"));
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "C0DE";
        // All values reach Dart as strings, including `errCode`, and the `type` names the kind of
        // answer.
        assertEquals(map("errCode", "0", "type", "SendAuth", "code", "C0DE"), wxAnswer(auth));
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        share.openId = "o1";
        // The cancel code reaches Dart as "-2", with the `openId` kept.
        assertEquals(map("errCode", "-2", "type", "ShareMessage", "openId", "o1"), wxAnswer(share));
        PayResp pay = new PayResp();
        pay.errCode = -1;
        // A payment answer carries only `errCode`.
        assertEquals(map("errCode", "-1"), wxAnswer(pay));
    }

    // ---- G: MDP ----

    private Map<String, Object> mdp(String method, Object args) {
        return (Map<String, Object>) call(MDP, method, args).value;
    }

    private static HashMap<String, Object> at(Object... kv) {
        // The shared location fields are added last, so they replace any caller key with the same
        // name.
        HashMap<String, Object> m = map(kv);
        m.putAll(map("lat", 30.59, "lon", 114.3, "address", "Wuhan"));
        return m;
    }

    private static HashMap<String, Object> driver(String idCard) {
        // `gRules_failuresAnswerOnceWithStateZeroAndParams` passes an empty `idCard` to make
        // registration fail.
        return map("appIdentity", "a", "appKey", "k", "idCard", idCard, "enterPriseCode", "E1");
    }

    private void registered() {
        // The SDK is initialised, then registration must succeed; most G tests call this first.
        call(MDP, "initMdpSdk", null);
        assertEquals(OK, mdp("register", driver("420100")));
    }

    private Envelope unLoad(String code) {
        // Unloading is keyed by `shippingNoteNumber`, while loading uses `shipmentCode` for the
        // same code.
        return call(MDP, "unLoad", at("shippingNoteNumber", code, "goodsName", "coal", "quantity", 10,
                "receivedQuantity", 10, "damageQuantity", 0, "lostQuantity", 0, "unit", "t"));
    }

    private void delivered(String... codes) {
        for (String c : codes) {
            mdp("load", at("shipmentCode", c));
            // A load followed by an unload is what makes `getInvoices` list an invoice
            // `INV-<code>`, as `g6_getInvoicesListsIssuedInvoices` shows.
            unLoad(c);
        }
    }

    @Test
    public void g1_getPlatformVersion() {
        assertEquals("Android " + Build.VERSION.RELEASE, call(MDP, "getPlatformVersion", null).value);
    }

    @Test
    public void g2_registerRepliesSuccess() {
        registered();
    }

    @Test
    public void g3_loadRepliesSuccess() {
        registered();
        assertEquals(OK, mdp("load", at("shipmentCode", "S1")));
    }

    @Test
    public void g4_unLoadRepliesOnceWithThreeResults() {
        registered();
        mdp("load", at("shipmentCode", "S1"));
        // One reply carries all three step results: unload, sign and proof of delivery.
        assertEquals(map("unload", OK, "sign", OK, "pod", OK), unLoad("S1").value);
    }

    @Test
    public void g5_unLoadImageRepliesOnceWithTwoResults() {
        registered();
        mdp("load", at("shipmentCode", "S1"));
        assertEquals(map("uploadUnloadImage", OK, "uploadPODImage", OK), mdp("unLoadImage", at("shipmentCode", "S1",
                "base64Recipt", "data:image/jpeg;base64,AAA", "base64UnLoad", "data:image/png;base64,BBB")));
        // The image type is taken from each data-URL prefix: png for the unload image, jpeg for
        // the receipt.
        assertTrue(logged("MDPLocationCollection", "unload image for S1 (png)"));
        assertTrue(logged("MDPLocationCollection", "POD image for S1 (jpeg)"));
    }

    @Test
    public void g6_getInvoicesListsIssuedInvoices() {
        registered();
        delivered("S1");
        Map<String, Object> r = mdp("getInvoices", null);
        assertEquals("1", r.get("state"));
        // The list comes back as a JSON string, and a new invoice starts unconfirmed.
        assertEquals("[{\"driverInvoiceCode\":\"INV-S1\",\"shipmentCode\":\"S1\",\"confirmed\":false}]", r.get("result"));
    }

    @Test
    public void g7_confirmInvoiceConfirmsListEmptyListIsError() {
        registered();
        delivered("S1");
        Map<String, Object> r = mdp("confirmInvoice", list("INV-S1"));
        assertEquals("1", r.get("state"));
        assertTrue(((String) r.get("successResult")).contains("\"code\":\"INV-S1\""));
        // An all-success confirm still returns an empty error list as the string "[]".
        assertEquals("[]", r.get("errResult"));
        assertTrue(((String) mdp("getInvoices", null).get("result")).contains("\"confirmed\":true"));
        // An empty code list fails with the parameter-empty code and echoes the list as params.
        assertEquals(map("message", "error", "state", "0", "errState", "web0000", "errMessage", "参数为空", "params", "[]"),
                mdp("confirmInvoice", list()));
    }

    @Test
    public void g8_initMdpSdkInitialisesSdk() {
        assertEquals(OK, mdp("initMdpSdk", null));
        // Initialisation logs the server it uses.
        assertTrue(logged("MDPLocationCollection", "initialize, server https://oapi-staging.alct56.com"));
    }

    @Test
    public void g9_mdpApplicationInitialisesSdkOnceAgreed() {
        String init = "initialize, server https://oapi-staging.alct56.com";
        // Before the agreement flag is set the application has not initialised the SDK.
        assertFalse(logged("MDPLocationCollection", init));
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putBoolean("flutter.key_isAgreeNewestAgreement", true).commit();
        // Running `onCreate` again with the flag set triggers the initialisation.
        app.onCreate();
        assertTrue(logged("MDPLocationCollection", init));
    }

    @Test
    public void g10_confirmInvoice1ListsConfirmedCodes() {
        registered();
        delivered("S1", "S2");
        mdp("confirmInvoice", list("INV-S1"));
        List<String> got = new ArrayList<>();
        // Only INV-S1 was confirmed beforehand, yet the callback receives both codes, in the order
        // asked.
        MDPsdkUtils.confirmInvoice1(activity, Arrays.asList("INV-S1", "INV-S2"), got::addAll);
        assertEquals(Arrays.asList("INV-S1", "INV-S2"), got);
    }

    @Test
    public void gRules_failuresAnswerOnceWithStateZeroAndParams() {
        call(MDP, "initMdpSdk", null);
        HashMap<String, Object> noId = driver("");
        Map<String, Object> r = mdp("register", noId);
        // A failure answers once with message "error", state "0", an error code, and the request
        // arguments' `toString` as params.
        assertEquals(Arrays.asList("error", "0", "MDP1003", noId.toString()),
                Arrays.asList(r.get("message"), r.get("state"), r.get("errState"), r.get("params")));
        registered();
        // Unloading a code that was never loaded fails all three steps, each echoing the request's
        // parameters.
        Map<String, Map<String, String>> u = (Map<String, Map<String, String>>) unLoad("S9").value;
        assertEquals(3, u.size());
        for (Map<String, String> step : u.values()) {
            assertEquals(Arrays.asList("0", "MDP1004"), Arrays.asList(step.get("state"), step.get("errState")));
            assertTrue(step.get("params").contains("shippingNoteNumber=S9"));
        }
        mdp("load", at("shipmentCode", "S1"));
        Map<String, Map<String, String>> img = (Map<String, Map<String, String>>) (Object) mdp("unLoadImage",
                at("shipmentCode", "S1", "base64Recipt", "AAA", "base64UnLoad", "data:image/png;base64,BBB"));
        assertEquals(OK, img.get("uploadUnloadImage"));
        assertEquals("MDP1006", img.get("uploadPODImage").get("errState"));
    }

    @Test
    public void gRules_confirmMixedResultsCountAlreadyConfirmed() throws Exception {
        registered();
        delivered("S1", "S2");
        mdp("confirmInvoice", list("INV-S1"));
        Map<String, Object> r = mdp("confirmInvoice", list("INV-S1", "INV-S2", "BAD"));
        assertEquals("1", r.get("state"));
        // INV-S1, already confirmed, still counts as a success alongside INV-S2, giving two; only
        // BAD lands in the error list.
        assertEquals(2, new org.json.JSONArray((String) r.get("successResult")).length());
        JSONObject err = new org.json.JSONArray((String) r.get("errResult")).getJSONObject(0);
        assertEquals(Arrays.asList("BAD", "MDP1007"), Arrays.asList(err.get("code"), err.get("errState")));
        List<String> got = new ArrayList<>();
        // The callback drops the unknown code and keeps the already-confirmed one.
        MDPsdkUtils.confirmInvoice1(activity, Arrays.asList("INV-S2", "BAD"), got::addAll);
        assertEquals(Arrays.asList("INV-S2"), got);
    }
}
