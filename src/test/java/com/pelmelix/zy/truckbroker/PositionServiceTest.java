/*
 * Robolectric tests for the position service, driven through the Flutter channel the way the Dart
 * side would drive it. Each test sends a channel call, which queues a service start. `start()`
 * then creates the service or re-delivers the intent to the running one. The test advances the
 * main looper's simulated clock and asserts on counted log lines under the upload-utility and
 * location-SDK tags, on the shadow `LocationManager`'s listeners, or on a local HTTP server. The
 * only state shared between tests is the static upload loop, which the `@Before` hook winds down,
 * and the `svc` controller, which it clears.
 */
package com.pelmelix.zy.truckbroker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import com.pelmelix.flutter.mdp_flutter_plugin.utils.Utils;
import com.pelmelix.zy.truckbroker.service.KeepLiveActivity;
import com.pelmelix.zy.truckbroker.service.PositionService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.Envelope;

public class PositionServiceTest extends AppTestBase {
    /**
     * `count()` filters log lines by the two tag constants `MOT` and `SDK`, while `CH` is the
     * channel every `start()` call goes through.
     */
    static final String CH = "zyb_android_channel", MOT = "MotUploadUtils", SDK = "LocationOpenApi";
    /**
     * Full credential set used wherever a test needs the auth to succeed. The auth-failure tests
     * build maps that keep only one of these keys.
     */
    final HashMap<String, Object> auth = map("andriodAppId", "app", "andriodAppSecurity", "sec",
            "andriodEnterpriseSenderCode", "code", "environment", "debug");
    /**
     * Both keys are needed for a send to get past parameter checks:
     * `h1_otherFailuresRetryEvery10sAtMost30Times` drops `serialNumber` to force a failure.
     */
    final HashMap<String, Object> note = map("shippingNoteNumber", "SN1", "serialNumber", "0000");
    /**
     * Null until the first `start()` of a test, which branches on it to decide between creating
     * the service and re-delivering a start.
     */
    ServiceController<PositionService> svc;

    /** MotUploadUtils' statics outlive a test: an auth with no credentials (never retried) clears isAuth, onDestroy the counters. */
    @Before
    public void resetMotLoop() {
        flag(true);
        mot(map(), note, "1000");
        idleFor(1);
        // Destroying here, not just idling, is what the javadoc relies on to reset the loop's
        // counters before the test's own starts.
        svc.destroy();
        // Without this the first `start()` of the test would re-deliver to a destroyed controller
        // instead of creating a fresh service.
        svc = null;
        // Clears the reset's own auth-failure line, so counts such as exactly one failure in
        // `h1_authFailures` see only the test's output.
        ShadowLog.clear();
    }

    /**
     * `commit()` writes synchronously, so the service sees the new value on its next read without
     * extra idling.
     */
    private void flag(boolean needCallSend) {
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("flutter.need_call_send", needCallSend).commit();
    }

    /**
     * The service's persisted store: `interval` and `intervalSaveTime` are read and overwritten
     * here by the back-off tests.
     */
    private SharedPreferences saved() {
        return app.getSharedPreferences("motupload-settiong", 0);
    }

    /** Plays Android: the first start creates the service, later ones reach the running one. */
    private Envelope start(String method, HashMap<String, Object> args) {
        // The call must come first, since the service start is taken from the intent that the
        // channel call queued.
        Envelope reply = call(CH, method, args);
        // `startCommand(0, 2)` delivers the next queued intent with no flags and start id 2 to the
        // service that is already running.
        svc = svc == null ? startNextService(PositionService.class)
                : svc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        return reply;
    }

    private Envelope mot(HashMap<String, Object> authData, HashMap<String, Object> params, String interval, Object... more) {
        HashMap<String, Object> args = map("params", params, "authData", authData, "vehicleNumber", "A1",
                "driverName", "D", "remark", "", "interval", interval);
        // The extra pairs are merged last, so they add keys such as `baseUrl` and override any
        // default of the same name.
        args.putAll(map(more));
        return start("sendMotTrack", args);
    }

    private Envelope loc(String url) {
        // `driverId` 7 and `token` t1 are the values `c10_startLocTrackUploadsEachFixToBaseUrl`
        // later expects in the posted body and request header.
        return start("startLocTrack", map("baseUrl", url, "ownParams", map("driverId", "7"), "headers", map("token", "t1")));
    }

    private static void idleFor(int seconds) {
        // Runs every main-looper task that falls due within the given simulated seconds; all
        // interval and retry timings in these tests are measured this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static long count(String tag, String prefix) {
        // Matches by prefix, and log lines build up until `ShadowLog.clear()`, so counts cover
        // everything since the `@Before` hook.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    private LocationManager lm() {
        return app.getSystemService(LocationManager.class);
    }

    @Test
    public void c10_startLocTrackUploadsEachFixToBaseUrl() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // `getAddress().getPort()` for the upload URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch posted = new CountDownLatch(1);
        // The handler runs on a server thread. The array carries the body and the `token` header
        // out, and the latch tells the test they have been written.
        String[] got = new String[2];
        server.createContext("/loc", ex -> {
            got[0] = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            got[1] = ex.getRequestHeaders().getFirst("token");
            // A length of -1 sends the 200 status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
            posted.countDown();
        });
        server.start();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            assertEquals("success", loc("http://127.0.0.1:" + server.getAddress().getPort() + "/loc").value);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.5);
            fix.setLongitude(114.25);
            // The fix's own time, 1234, is expected back unchanged as the body's `time` field.
            fix.setTime(1234L);
            shadowOf(lm()).simulateLocation(fix);
            idle();
            // The upload happens off the main thread, so idling the looper alone does not
            // guarantee the request arrived.
            assertTrue(posted.await(10, TimeUnit.SECONDS));
            JSONObject body = new JSONObject(got[0]);
            assertEquals("7", body.getString("driverId"));
            assertEquals(114.25, body.getDouble("longitude"), 0);
            assertEquals(30.5, body.getDouble("latitude"), 0);
            assertEquals(1234L, body.getLong("time"));
            assertEquals("t1", got[1]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void c10_locationProviderRules() {
        loc("http://127.0.0.1:9/");  // no location permission: nothing requested
        // With no permission granted, the start still replies but registers no location listener.
        assertTrue(shadowOf(lm()).getLocationUpdateListeners().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        loc("http://127.0.0.1:9/");  // GPS off: network fixes
        // With GPS disabled the service registers exactly one listener, on the network provider,
        // and none on GPS.
        assertEquals(1, shadowOf(lm()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(shadowOf(lm()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void c11_stopLocTrackStopsAllUploadsAndTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The extra `baseUrl`, `ownParams` and `headers` arguments make the track send also
        // register a location listener, which `stopLocTrack` must remove.
        mot(auth, note, "1000", "baseUrl", "http://127.0.0.1:9/", "ownParams", map(), "headers", map());
        assertEquals(1, shadowOf(lm()).getLocationUpdateListeners().size());
        assertEquals("success", start("stopLocTrack", null).value);
        assertTrue(shadowOf(svc.get()).isStoppedBySelf());
        assertTrue(shadowOf(lm()).getLocationUpdateListeners().isEmpty());
        // Ten simulated minutes would cover many 30 s intervals, so zero start and send lines show
        // the loop is not merely delayed.
        idleFor(600);
        assertEquals(0, count(SDK, "start ") + count(SDK, "send "));
    }

    @Test
    public void c12_sendMotTrackAuthsThenSendsEveryInterval() {
        assertEquals("success", mot(auth, note, "1000").value);
        assertEquals(1, count(MOT, "部委SDK授权成功"));
        idleFor(31);  // 1 s: not started (888884) -> start, interval 30 s
        assertEquals(1, count(SDK, "send "));
        // The second send comes one interval after the first, at 61 s.
        idleFor(30);
        assertEquals(2, count(SDK, "send "));
    }

    @Test
    public void h1_authFailures() {
        mot(map("andriodAppId", "app"), note, "1000");  // 100014: never retried
        idleFor(600);
        assertEquals(1, count(MOT, "部委SDK授权失败"));
        assertEquals(0, count(SDK, "send "));
        mot(auth, note, "1000");
        idleFor(31);
        // the SDK loses its authorisation: the next send answers 888888 and the loop auths again
        call("flutter_mot_upload_location", "registerMotMapManager", map("andriodAppId", "x"));
        idleFor(60);
        // Two successes: the auth at the second call, and the re-auth after the 888888 failure;
        // the two sends are the one at 31 s and the one after re-auth.
        assertEquals(2, count(MOT, "部委SDK授权成功"));
        assertEquals(1, count(MOT, "mot send --onFailure--status:888888"));
        assertEquals(2, count(SDK, "send "));
    }

    @Test
    public void h1_authRetriedEvery5sAtMost30Times() {
        mot(map("andriodAppSecurity", "sec"), note, "1000");  // no sender code: 100013, retried
        idleFor(5);
        // Two failures by 5 s: the immediate attempt and one 5 s retry.
        assertEquals(2, count(MOT, "部委SDK授权失败"));
        idleFor(600);
        // 30 attempts at 5 s spacing take about 150 s, so the 600 s idle shows the cap rather than
        // the clock stopping the count.
        assertEquals(30, count(MOT, "部委SDK授权失败"));
    }

    @Test
    public void h1_otherFailuresRetryEvery10sAtMost30Times() {
        mot(auth, map("shippingNoteNumber", "SN1"), "1000");  // no serial number: 100001
        idleFor(10);
        // The first failure falls within 10 s and the second within a further second, which
        // matches a 10 s retry spacing.
        assertEquals(1, count(MOT, "mot send --onFailure--status:100001"));
        idleFor(1);
        assertEquals(2, count(MOT, "mot send --onFailure--status:100001"));
        idleFor(600);
        assertEquals(30, count(MOT, "mot send --onFailure--status:100001"));
    }

    @Test
    public void h1_startThenTooSoonBacksOffByTenSecondsPerFailure() {
        mot(auth, note, "1000");
        idleFor(31);
        assertEquals(1, count(SDK, "start "));
        // Stored in milliseconds: the 30 s interval started at the first send.
        assertEquals(30000, saved().getLong("interval", 0));
        // a persisted interval long run out waits 3 s: too soon after the last send (100026)
        for (long wait : new long[]{27000 + 10000, 24000 + 20000}) {
            saved().edit().putLong("intervalSaveTime", 0).commit();
            mot(auth, note, "1000");
            idleFor(3);
            assertEquals(wait, saved().getLong("interval", 0));
        }
        assertEquals(2, count(MOT, "mot send --onFailure--status:100026"));
    }

    @Test
    public void h1_secondSendKeepsOneLoopAndWaitsThePersistedInterval() {
        mot(auth, note, "1000");
        idleFor(36);  // sent at 31 s, next due at 61 s
        mot(auth, note, "1000");  // persisted 30 s from 31 s, not the 1 s asked
        idleFor(26);
        // One send after the further 26 s and a second within 5 s after that, with no too-soon
        // failure, shows the second call did not start a second loop.
        assertEquals(1, count(SDK, "send "));
        idleFor(5);
        assertEquals(2, count(SDK, "send "));
        assertEquals(0, count(MOT, "mot send --onFailure--status:100026"));
    }

    @Test
    public void h1_needCallSendFalseStopsTheLoop() {
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().clear().commit();  // a missing setting counts as false
        mot(auth, note, "1000");
        idleFor(600);
        // Nothing starts even over 600 s while the flag is missing.
        assertEquals(0, count(SDK, "start "));
        flag(true);
        mot(auth, note, "1000");
        idleFor(1);
        assertEquals(1, count(SDK, "start "));
        flag(false);  // checked again when the waiting send fires
        idleFor(600);
        // The send already waiting when the flag turned false does not go out.
        assertEquals(0, count(SDK, "send "));
        flag(true);
        mot(auth, note, "1000");
        ShadowContentResolver.registerProviderInternal(Utils.PROVIDER_NAME, null);  // the settings provider is gone
        idleFor(600);
        // Without the settings provider the flag cannot be read, and no send happens.
        assertEquals(0, count(SDK, "send "));
    }

    @Test
    public void h3_screenOffShowsOnePixelActivityScreenOnFinishesIt() {
        loc("http://127.0.0.1:9/");
        PowerManager pm = app.getSystemService(PowerManager.class);
        // The screen-off handling is exercised with the device reported as not interactive,
        // matching a real screen-off.
        shadowOf(pm).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent onePixel = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepLiveActivity.class.getName(), onePixel.getComponent().getClassName());
        // Builds the activity from the exact intent the service started, through its full setup
        // lifecycle.
        KeepLiveActivity keepLive = Robolectric.buildActivity(KeepLiveActivity.class, onePixel).setup().get();
        assertFalse(keepLive.isFinishing());
        shadowOf(pm).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(keepLive.isFinishing());
        // On screen-on the activity finishes and an intent with the home category is started.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // the screen already on when it starts: it finishes at once
        assertTrue(Robolectric.buildActivity(KeepLiveActivity.class, onePixel).setup().get().isFinishing());
    }
}
