// Stand-in for Flutter's Android embedding (io.flutter).
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Intent;

public interface PluginRegistry {
    /** The old embedding's handle for a plugin's registerWith. */
    interface Registrar {
        BinaryMessenger messenger();

        /** The host activity, or null when none is attached. */
        Activity activity();
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
