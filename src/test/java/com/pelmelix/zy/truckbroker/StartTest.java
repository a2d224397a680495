package com.pelmelix.zy.truckbroker;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void everyPluginAnswersThroughMainActivity() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("flutter_mot_upload_location", "getPlatformVersion", null).value);
        assertEquals("Android " + Build.VERSION.RELEASE, call("garsaren", "getPlatformVersions", null).value);
    }
}
