package com.zalvibex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.game.ludosuperstar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchRegistersTheBridgeAndLoadsTheGamePage() {
        LaunchedApp app = new LaunchedApp();
        MainActivity activity = app.activity;

        assertNotNull(app.webView);
        assertNotNull(activity.findViewById(R.id.progressbar));
        assertNotNull(app.bridge);
        assertEquals(activity.getString(R.string.base_url), app.page.getLastLoadedUrl());
        System.out.println("MainActivity loaded " + app.page.getLastLoadedUrl());

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // AppsFlyer was initialised and started: start answered the wrapper's conversion listener. The SDK is a
        // singleton that initialises once a JVM, so surefire gives each test class a JVM of its own.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Initializing AppsFlyer SDK")));
        assertTrue(ShadowLog.getLogsForTag("AppsflyerWapper").stream().anyMatch(log -> log.msg.startsWith("error getting conversion data")));
    }
}
