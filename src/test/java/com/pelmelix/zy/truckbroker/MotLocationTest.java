/*
 * Tests the flutter_mot_upload_location channel and the helper classes behind it, calling the
 * channel as Dart would through AppTestBase. Small helpers build the call shapes: auth registers,
 * note builds one shipping-note map, cmd wraps notes in a named command, and started runs init,
 * auth and a start of SN1. The tests compare the status, message and interval strings in the reply
 * maps. The later tests call the LocUploadUtils wrappers directly and round-trip ShippingNote
 * through a Parcel.
 */
package com.pelmelix.zy.truckbroker;

import static org.junit.Assert.*;

import android.os.Build;
import android.os.Parcel;

import com.example.flutter_mot_upload_location.FlutterMotUploadLocationPlugin;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;
import com.pelmelix.zy.truckbroker.conn.ShippingNote;
import com.pelmelix.zy.truckbroker.service.LocUploadUtils;

import io.flutter.plugin.common.Envelope;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MotLocationTest extends AppTestBase {
    private static final String CH = "flutter_mot_upload_location";

    /**
     * Goes through call, so the main looper is idled before the reply is read.
     */
    private Envelope mot(String method, Object args) {
        return call(CH, method, args);
    }

    /**
     * Returns the value of the registerMotMapManager reply as a map; environment is always debug
     * and the sender code is S1.
     */
    private Map<?, ?> auth(String appId, String security) {
        return (Map<?, ?>) mot("registerMotMapManager", map("environment", "debug", "andriodAppId", appId,
                "andriodAppSecurity", security, "andriodEnterpriseSenderCode", "S1")).value;
    }

    /**
     * serialNumber is fixed at 0000 and sendCount at 2; interval is stored as given, either as a
     * string or as null.
     */
    private static Map<String, Object> note(String number, String interval) {
        return map("shippingNoteNumber", number, "serialNumber", "0000", "interval", interval, "sendCount", "2");
    }

    /** A command on the notes as Dart sends it; the reply map. */
    private Map<?, ?> cmd(String method, Object... notes) {
        // The method name is built by suffixing, so start calls
        // startLocationWithShippingNoteInfos. The notes are copied into a mutable ArrayList.
        return (Map<?, ?>) mot(method + "LocationWithShippingNoteInfos", map("vehicleNumber", "京A1", "driverName", "张三",
                "remark", "", "shippingNoteInfos", new ArrayList<>(Arrays.asList(notes)))).value;
    }

    /** init + auth + start of SN1 (interval 60 s). */
    private void started() {
        mot("init", null);
        auth("id", "sec");
        cmd("start", note("SN1", "60000"));
    }

    /**
     * Checks a success reply, where interval must equal the expected string, or be null or absent
     * when null is expected.
     */
    private static void ok(Map<?, ?> reply, String interval) {
        assertEquals("0", reply.get("status"));
        assertEquals("success", reply.get("message"));
        assertEquals(interval, reply.get("interval"));
    }

    @Test
    public void a1_getPlatformVersion() {
        assertEquals("Android " + Build.VERSION.RELEASE, mot("getPlatformVersion", null).value);
    }

    @Test
    public void a2_initInitialisesLocationOpenApiSoAuthWorks() {
        // The same auth answers 100015 before init and succeeds after it, so init has to come
        // first.
        assertEquals("100015", auth("id", "sec").get("status"));
        assertEquals("success", mot("init", null).value);
        ok(auth("id", "sec"), null);
    }

    @Test
    public void a3_registerFallsBackToPackageNameWhenAppIdEmpty() {
        mot("init", null);
        // An empty app id still succeeds, and the log shows the package name used in its place.
        ok(auth("", "sec"), null);
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("LocationOpenApi").stream()
                .anyMatch(l -> l.msg.equals("auth ok, appId=" + app.getPackageName() + ", environment=debug")));
    }

    @Test
    public void a4_startAnswersNoteInterval() {
        mot("init", null);
        auth("id", "sec");
        // A start answers with the note's interval string exactly as sent.
        ok(cmd("start", note("SN1", "60000")), "60000");
    }

    @Test
    public void a5_stopForgetsNote() {
        started();
        // After stop, a send for the same note answers 888884.
        ok(cmd("stop", note("SN1", null)), null);
        assertEquals("888884", cmd("send", note("SN1", null)).get("status"));
    }

    @Test
    public void a6_sendAnswersIntervalAlsoOnFailure() {
        started();
        // The first send right after start succeeds, while an immediate second send answers 100026
        // and still carries the 60000 interval.
        ok(cmd("send", note("SN1", null)), "60000");
        Map<?, ?> tooSoon = cmd("send", note("SN1", null));
        assertEquals("100026", tooSoon.get("status"));
        assertEquals("60000", tooSoon.get("interval"));
        assertTrue(((String) tooSoon.get("message")).startsWith("failure,errorCode:100026,errorMsg:"));
    }

    @Test
    public void a7_pauseBlocksSend() {
        started();
        ok(cmd("pause", note("SN1", null)), null);
        Map<?, ?> send = cmd("send", note("SN1", null));
        // A paused note's send answers 100030 with an empty interval string rather than null.
        assertEquals("100030", send.get("status"));
        assertEquals("", send.get("interval"));
    }

    @Test
    public void a8_restartResumesPausedNote() {
        started();
        cmd("pause", note("SN1", null));
        // restart answers with the interval from the original start, and sends succeed again after
        // it.
        ok(cmd("restart", note("SN1", null)), "60000");
        ok(cmd("send", note("SN1", null)), "60000");
    }

    @Test
    public void a9_clearLocalStorageUnknownMethodAndRegisterWith() {
        // clearLocalStorage answers false, and an unknown method gets notImplemented.
        assertEquals(false, mot("clearLocalStorage", null).value);
        assertEquals("notImplemented", mot("nope", null).kind);
        controller.pause().stop().destroy(); // the engine detaches its plugins: nobody on the channel
        // With no handler attached, even a known method answers notImplemented.
        assertEquals("notImplemented", mot("getPlatformVersion", null).kind);
        // registerWith attaches the plugin again through the registrar, and both methods answer
        // once more.
        FlutterMotUploadLocationPlugin.registerWith(activity.getFlutterEngine().registrarFor("key"));
        assertEquals("Android " + Build.VERSION.RELEASE, mot("getPlatformVersion", null).value);
        assertEquals(false, mot("clearLocalStorage", null).value);
    }

    @Test
    public void registerWithTakesTheRegistrarsActivity() {
        // After an extra registerWith, init and auth still succeed on the same channel.
        FlutterMotUploadLocationPlugin.registerWith(activity.getFlutterEngine().registrarFor("key"));
        assertEquals("success", mot("init", null).value);
        ok(auth("id", "sec"), null);
    }

    @Test
    public void c4_motInitInitialisesLocationOpenApi() {
        assertEquals("100015", auth("id", "sec").get("status"));
        // mot_init on zyb_android_channel also satisfies the init requirement, since the next auth
        // succeeds.
        call("zyb_android_channel", "mot_init", null);
        ok(auth("id", "sec"), null);
    }

    @Test
    public void sdkFailuresReachDartAsStatusNotAsChannelErrors() {
        mot("init", null);
        // An empty security value comes back as status 100014 in the reply, not as a channel
        // error.
        Map<?, ?> reply = auth("id", "");
        assertEquals("100014", reply.get("status"));
        assertTrue(((String) reply.get("message")).startsWith("failure,errorCode:100014,errorMsg:"));
        // A start after a failed auth answers 888888.
        assertEquals("888888", cmd("start", note("SN1", null)).get("status"));
        auth(null, "sec");
        // stop, pause and restart each answer 888884 for SN9, which was never started.
        for (String m : new String[]{"stop", "pause", "restart"}) {
            assertEquals(m, "888884", cmd(m, note("SN9", null)).get("status"));
        }
        // A start with no notes answers 100001.
        assertEquals("100001", cmd("start").get("status"));
    }

    @Test
    public void badNumberCutsShippingNotesShortEmptyOnesKeepDefaults() {
        mot("init", null);
        auth("id", "sec");
        Map<String, Object> bad = note("SN2", null);
        bad.put("interval", 60000); // a number, not a string: the notes from here on are dropped
        // Because the second note is malformed, the whole start answers 100001.
        assertEquals("100001", cmd("start", note("SN1", "60000"), bad, note("SN3", null)).get("status"));
        Map<String, Object> empty = note("SN1", "");
        empty.put("sendCount", "");
        // Empty interval and sendCount strings fall back to defaults, and the reply shows an
        // interval of 30000.
        ok(cmd("start", empty), "30000");
    }

    @Test
    public void h2_locUploadUtilsWrappersAndShippingNoteParsing() {
        final List<String> got = new ArrayList<>();
        OnResultListener authListener = new OnResultListener() {
            public void onSuccess(List<ShippingNoteInfo> l) { got.add("auth ok"); }
            public void onFailure(String c, String m) { got.add("auth " + c); }
        };
        // Auth before init records 100015, and the same auth after init records ok.
        LocUploadUtils.auth(app, "key", "secret", "user", "token", authListener);
        LocUploadUtils.init(app);
        LocUploadUtils.auth(app, "key", "secret", "user", "token", authListener);
        LocUploadUtils.auth(app, "key", "", "user", "token", null); // a null listener is allowed
        // Since interval x is not a number, getShippingNote returns null for that note and for
        // every note after it. The array still has the list's length of 3.
        List<Object> list = new ArrayList<>(Arrays.asList(note("SN1", "60000"), note("SN2", "x"), note("SN3", null)));
        ShippingNoteInfo[] notes = LocUploadUtils.getShippingNote(list);
        assertEquals(3, notes.length);
        assertEquals("SN1", notes[0].getShippingNoteNumber());
        assertEquals(60000L, notes[0].getInterval());
        assertNull(notes[1]);
        assertNull(notes[2]);
        // A null list gives an empty array.
        assertEquals(0, LocUploadUtils.getShippingNote(null).length);
        LocUploadUtils.auth(app, "key", "secret", "user", "token", authListener);
        LocUploadUtils.send(app, "京A1", "张三", "", new ShippingNoteInfo[]{notes[0]}, new OnSendResultListener() {
            public void onSuccess(List<ShippingNoteInfo> l) { got.add("send ok"); }
            public void onFailure(String c, String m, List<ShippingNoteInfo> l) { got.add("send " + c); }
        });
        // All callbacks have run by the time their calls return, in call order; the auth with a
        // null listener adds nothing.
        assertEquals(Arrays.asList("auth 100015", "auth ok", "auth ok", "send 888884"), got);
    }

    @Test
    public void h4_shippingNoteSurvivesParcelRoundTrip() {
        ShippingNote in = new ShippingNote();
        in.setAlreadySendCount(3);
        in.setDriverName("张三");
        in.setEndLatitude(31.2);
        in.setInterval(60000L);
        in.setSendCount(7);
        in.setSerialNumber("0001");
        in.setShippingNoteNumber("SN1");
        in.setStartLongitude(116.4);
        in.setVehicleNumber("京A1");
        // Fields left unset come back either as empty strings or as null, as the expected list
        // records field by field.
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // The position must be rewound to 0 before reading back what was written.
        p.setDataPosition(0);
        ShippingNote out = ShippingNote.CREATOR.createFromParcel(p);
        // Recycled only after createFromParcel has read everything.
        p.recycle();
        assertEquals(Arrays.asList(3, "张三", "", 31.2, null, null, 60000L, 7, "0001", "SN1", "", null, null, 116.4, "京A1"),
                Arrays.asList(out.getAlreadySendCount(), out.getDriverName(), out.getEndCountrySubdivisionCode(),
                        out.getEndLatitude(), out.getEndLocationText(), out.getEndLongitude(), out.getInterval(),
                        out.getSendCount(), out.getSerialNumber(), out.getShippingNoteNumber(),
                        out.getStartCountrySubdivisionCode(), out.getStartLatitude(), out.getStartLocationText(),
                        out.getStartLongitude(), out.getVehicleNumber()));
    }
}
