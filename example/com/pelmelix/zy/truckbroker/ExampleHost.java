/*
 * Drives MainActivity under Robolectric from a script of JSON calls, acting both as the Dart side
 * of the Flutter engine and as Android's service starter. run reads the file named by the calls
 * system property one line at a time. Each object is an idle step, an event-channel listen, a
 * method call or a plain message, and its arguments pass through toJava so Java receives the types
 * a Flutter codec would produce. After each line, runServices starts any services the app
 * requested, then the main looper runs its due work, so replies and native-to-Dart sends print
 * before the next line.
 */
package com.pelmelix.zy.truckbroker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example host: starts MainActivity under Robolectric and plays the Dart side from a file of
 * calls, one JSON object a line (see calls.jsonl beside this file). Run by name only:
 * mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Holds one controller per service class, so a later start of the same class reaches the
     * existing instance as a new start command instead of building a second one. An entry is
     * removed only when its service stopped itself.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void run() throws Exception {
        // Defaults to example/calls.jsonl, resolved against the working directory.
        String calls = System.getProperty("calls", "example/calls.jsonl");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = activity.getFlutterEngine().getDartExecutor().getDartSide();
        // Prints whatever native code sends to Dart as it arrives, including sends made later
        // while the looper idles.
        dart.setListener(received -> System.out.println("native -> dart: " + received));
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            // Blank lines are skipped; any other line must parse as one JSON object, otherwise
            // Gson throws and the test fails.
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("dart: " + line);
            JsonObject call = JsonParser.parseString(line).getAsJsonObject();
            Envelope reply = null;
            // Keys are checked in this order: idle, then listen, then method; a line with none of
            // them is a plain message on channel. For example, {"idle": 500} advances the main
            // looper clock by 500 ms and leaves reply null, so nothing is printed for it.
            if (call.has("idle")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(call.get("idle").getAsLong()));
            } else if (call.has("listen")) {
                reply = dart.listen(call.get("listen").getAsString(), null);
            } else if (call.has("method")) {
                // Here channel and method are required, while a missing arguments key becomes null
                // through toJava.
                reply = dart.invokeMethod(call.get("channel").getAsString(), call.get("method").getAsString(),
                        toJava(call.get("arguments")));
            } else {
                reply = dart.send(call.get("channel").getAsString(), toJava(call.get("message")));
            }
            // Services run before the looper idles, so work a service posts from onCreate or
            // onStartCommand is also run by this idle.
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (reply != null) {
                // A reply whose kind is null prints as (none). For plain messages only the value
                // is printed; for other calls the whole envelope is printed.
                System.out.println("  reply: " + (reply.kind == null ? "(none)" : call.has("message") ? reply.value : reply));
            }
        }
    }

    /** Does what Android would: runs each service the app asked to start, stops those that stopped themselves. */
    private void runServices() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent intent;
        // The queue is read again after each start, so starts that a service queues while handling
        // its own command are drained in this same loop.
        while ((intent = app.getNextStartedService()) != null) {
            try {
                // asSubclass throws ClassCastException for a class that is not a Service, and that
                // exception propagates out of run.
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    services.put(type, service);
                }
                // Every start passes flags 0 and startId 1, whatever the number of earlier starts.
                service.withIntent(intent).startCommand(0, 1);
                // A service that called stopSelf during this command is destroyed and dropped from
                // the map, so the next start for its class builds a fresh instance.
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    services.remove(type);
                }
            } catch (ClassNotFoundException e) {
                // An unknown class is only reported, and the loop moves on to the next queued
                // start.
                System.out.println("  no such service: " + intent.getComponent());
            }
        }
    }

    /** JSON as Flutter's StandardMessageCodec would hand it to Java: whole numbers as Integer or Long. */
    private static Object toJava(JsonElement json) {
        // An absent key and a JSON null both map to null.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Objects become a HashMap and arrays an ArrayList, with their contents converted
        // recursively.
        if (json.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), toJava(e.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                list.add(toJava(e));
            }
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            // A number becomes integral only when it is whole and its literal has no decimal
            // point: 3 gives Integer 3, while 3.0 stays Double 3.0.
            if (d == Math.rint(d) && !p.getAsString().contains(".")) {
                long l = p.getAsLong();
                // Values inside int range become Integer, larger ones Long; for example,
                // 5000000000 fails the round-trip through int and stays Long.
                return l == (int) l ? (Object) (int) l : (Object) l;
            }
            return d;
        }
        // Any other primitive is returned as its string.
        return p.getAsString();
    }
}
