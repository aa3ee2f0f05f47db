package com.zalvibex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.game.ludosuperstar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The WebView's own events, handled by the clients that the launched MainActivity set on it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void launch() {
        LaunchedApp app = new LaunchedApp();
        controller = app.controller;
        activity = app.activity;
        webView = app.webView;
        shadowWebView = app.page;
    }

    @Test
    public void pageProgressShowsTheBarAndSetsItsProgress() {
        ProgressBar progressBar = activity.findViewById(R.id.progressbar);
        shadowWebView.getWebViewClient().onPageStarted(webView, activity.getString(R.string.base_url), null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        shadowWebView.getWebChromeClient().onProgressChanged(webView, 42);
        assertEquals(42, progressBar.getProgress());
    }

    @Test
    public void linksOfAnotherSchemeHostOrPortOpenInTheBrowser() {
        String[] others = {"https://localhost:8080/", "http://example.com:8080/", "http://localhost:9090/"};
        for (String url : others) {
            assertTrue(url, shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
    }

    @Test
    public void linksOfTheGamesOriginStayInTheWebView() {
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8080/room?id=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageAlertShowsANativeDialogAndConfirmsThePage() {
        boolean[] confirmed = {false};
        JsResult result = new JsResult(done -> confirmed[0] = done.getResult());

        assertTrue(shadowWebView.getWebChromeClient().onJsAlert(webView, "", "Your turn", result));
        assertEquals("Your turn", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(confirmed[0]);
    }

    @Test
    public void consoleMessagesAreLoggedUnderConsole() {
        shadowWebView.getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("dice 6", "game.js", 12, ConsoleMessage.MessageLevel.WARNING));
        assertEquals("[WARNING] dice 6(game.js:12)", ShadowLog.getLogsForTag("console").get(0).msg);
    }

    @Test
    public void backKeyGoesBackInTheWebViewWhenItCan() {
        shadowWebView.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyWithoutHistoryClosesTheActivity() {
        shadowWebView.setCanGoBack(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesThePlugInsAndDestroyDestroysTheWebView() {
        controller.pause().stop().restart().start().resume().newIntent(new Intent()).saveInstanceState(new Bundle());
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // The sign-in screen's result reaches GoogleWapper, which tells the page.
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:ZalvibexSdk.loginGoogleFailed(``)", shadowWebView.getLastLoadedUrl());

        controller.pause().stop().destroy();
        assertTrue(shadowWebView.wasDestroyCalled());
    }
}
