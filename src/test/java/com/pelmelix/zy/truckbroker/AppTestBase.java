package com.pelmelix.zy.truckbroker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Starts the app as Android does (Application, then MainActivity) and plays Dart through the Flutter stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DartSide dart;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume, so plugins are attached
        // before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The Dart side of the engine that tests drive.
        dart = activity.getFlutterEngine().getDartExecutor().getDartSide();
    }

    /** Calls a method as Dart would and runs the main looper's due work. */
    protected Envelope call(String channel, String method, Object arguments) {
        // Posted work runs only in the idle that follows, so the reply is taken first.
        Envelope reply = dart.invokeMethod(channel, method, arguments);
        idle();
        return reply;
    }

    protected static void idle() {
        // Runs only tasks due now. Delayed work needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What native code sent to Dart on channel so far. */
    protected List<DartSide.Received> received(String channel) {
        List<DartSide.Received> list = new ArrayList<>();
        // Kept in arrival order.
        for (DartSide.Received r : dart.received) {
            if (r.channel.equals(channel)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Plays Android: builds and starts the service the app asked for; null when none was asked. */
    protected <T extends Service> ServiceController<T> startNextService(Class<T> type) {
        // Each call consumes one queued start and builds a fresh service, unlike a service that is
        // already running.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    protected static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys must be Strings. An odd count throws ArrayIndexOutOfBoundsException.
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
