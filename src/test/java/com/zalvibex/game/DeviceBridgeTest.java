package com.zalvibex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.WindowManager;

import com.game.ludosuperstar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page's device calls, made on the bridge object that the launched MainActivity registered. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    private MainActivity activity;
    private JsInterface bridge;

    @Before
    public void launch() {
        LaunchedApp app = new LaunchedApp();
        activity = app.activity;
        bridge = app.bridge;
    }

    @Test
    public void settingsComeFromTheStringResources() {
        assertEquals(activity.getString(R.string.pack_channel_name), bridge.getChannel());
        assertEquals(activity.getString(R.string.base_url), bridge.getWebBaseUrl());
        assertEquals(Integer.parseInt(activity.getString(R.string.review_pack_ver)), JsInterface.getReviewPackVer());
    }

    @Test
    public void openURLStartsTheBrowser() {
        assertTrue(bridge.openURL("https://example.com/rules"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/rules", started.getDataString());

        bridge.openUrl("https://example.com/help");
        assertEquals("https://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void openURLIsFalseWhenNoActivityTakesIt() {
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(bridge.openURL("https://example.com/rules"));
    }

    @Test
    public void appFactsDescribeThisPackage() {
        assertEquals("com.game.ludosuperstar", JsInterface.getPackageName());
        assertEquals(activity.getString(R.string.app_name), JsInterface.getAppName());
        assertEquals("1.1.12", JsInterface.getVersionName());
    }

    @Test
    public void appSignIsTheSha1OfTheSigningCertificate() {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        assertEquals("5ba93c9db0cff93f52b521d7420e43f6eda2784f", bridge.getAppSign());
    }

    @Test
    public void deviceIdIsThisDevicesAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", JsInterface.getDeviceId());
    }

    @Test
    public void keepScreenLongLightSetsAndClearsTheFlag() {
        JsInterface.keepScreenLongLight(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JsInterface.keepScreenLongLight(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void alertShowsANativeDialog() {
        JsInterface.alert("Connection lost");
        assertEquals("Connection lost", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void copyToClipboardPutsTheTextThere() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        JsInterface.copyToClipboard("room", "R-1234");
        assertEquals("R-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JsInterface.copyToClipboard("R-5678");
        assertEquals("R-5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
