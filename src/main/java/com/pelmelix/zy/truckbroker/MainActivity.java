/*
 * The Flutter activity the app runs in, with FlutterActivity's behaviour unchanged.
 */
package com.pelmelix.zy.truckbroker;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {
}
