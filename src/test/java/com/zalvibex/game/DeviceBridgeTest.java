/*
 * Calls the bridge's device and app-info methods and checks the effect each one has through
 * Robolectric's shadows: the started intent, the window flags, the latest dialog, the clipboard
 * and secure settings. Some methods run on the instance that MainActivity registered, and others
 * are static on JsInterface. Each test launches a new app first.
 */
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
    private LaunchedApp app;

    @Before
    public void launch() {
        app = new LaunchedApp();
    }

    @Test
    public void settingsComeFromTheStringResources() {
        assertEquals(app.activity.getString(R.string.pack_channel_name), app.bridge.getChannel());
        assertEquals(app.activity.getString(R.string.base_url), app.bridge.getWebBaseUrl());
        // The review version is kept as a string resource, and the bridge returns it as an int. A
        // non-numeric resource would make parseInt throw here.
        assertEquals(Integer.parseInt(app.activity.getString(R.string.review_pack_ver)), JsInterface.getReviewPackVer());
    }

    @Test
    public void openURLStartsTheBrowser() {
        // openURL reports whether an activity was started. openUrl, with the other casing, is
        // called only for the intent that it starts, and its return is not checked.
        assertTrue(app.bridge.openURL("https://example.com/rules"));
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/rules", started.getDataString());

        app.bridge.openUrl("https://example.com/help");
        assertEquals("https://example.com/help", shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void openURLIsFalseWhenNoActivityTakesIt() {
        // With activity checking on, Robolectric resolves intents against registered activities.
        // ACTION_VIEW then finds no handler, so openURL must return false rather than throw.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        assertFalse(app.bridge.openURL("https://example.com/rules"));
    }

    @Test
    public void appFactsDescribeThisPackage() {
        assertEquals("com.game.ludosuperstar", JsInterface.getPackageName());
        assertEquals(app.activity.getString(R.string.app_name), JsInterface.getAppName());
        assertEquals("1.1.12", JsInterface.getVersionName());
    }

    @Test
    public void appSignIsTheSha1OfTheSigningCertificate() {
        // Replaces the package's signatures with one certificate built from the hex string "00".
        // The expected value is the lowercase hex SHA-1 of that certificate's bytes.
        shadowOf(app.activity.getPackageManager()).getInternalMutablePackageInfo(app.activity.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        assertEquals("5ba93c9db0cff93f52b521d7420e43f6eda2784f", app.bridge.getAppSign());
    }

    @Test
    public void deviceIdIsThisDevicesAndroidId() {
        // getDeviceId is read from Settings.Secure ANDROID_ID, so writing a known value there pins
        // the result.
        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", JsInterface.getDeviceId());
    }

    @Test
    public void keepScreenLongLightSetsAndClearsTheFlag() {
        // Setting and then clearing checks both branches. Clearing must remove only
        // FLAG_KEEP_SCREEN_ON, and the masked value must come back to 0.
        JsInterface.keepScreenLongLight(true);
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JsInterface.keepScreenLongLight(false);
        assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void alertShowsANativeDialog() {
        JsInterface.alert("Connection lost");
        assertEquals("Connection lost", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void copyToClipboardPutsTheTextThere() {
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Two overloads: one takes a label and the text, the other takes the text alone. Each call
        // replaces the primary clip.
        JsInterface.copyToClipboard("room", "R-1234");
        assertEquals("R-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JsInterface.copyToClipboard("R-5678");
        assertEquals("R-5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
