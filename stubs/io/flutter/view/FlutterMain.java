// Stand-in for Flutter's Android embedding (io.flutter): there is no Flutter engine to load here.
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
    private static boolean initialized;

    private FlutterMain() {
    }

    /** Marks the Flutter runtime as started for this process; the engine itself is the in-process stand-in. */
    public static void startInitialization(Context applicationContext) {
        // No main-thread check, unlike Flutter, which throws.
        if (!initialized) {
            initialized = true;
            android.util.Log.i("FlutterMain", "startInitialization " + applicationContext.getPackageName());
        }
    }
}
