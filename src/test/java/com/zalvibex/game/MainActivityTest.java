/*
 * Calls the WebViewClient and WebChromeClient that MainActivity installed on its WebView directly,
 * and checks the activity's reaction: the progress bar, browser intents, dialogs, console logs and
 * the back key. The last test runs the full lifecycle and checks that a sign-in result reaches the
 * page and that destroy destroys the WebView. Each test launches a new app.
 */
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The WebView's own events, handled by the clients that the launched MainActivity set on it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private LaunchedApp app;

    @Before
    public void launch() {
        app = new LaunchedApp();
    }

    @Test
    public void pageProgressShowsTheBarAndSetsItsProgress() {
        ProgressBar progressBar = app.activity.findViewById(R.id.progressbar);
        // onPageStarted makes the bar visible, and onProgressChanged copies the percentage, so 42
        // in gives 42 out.
        app.page.getWebViewClient().onPageStarted(app.webView, app.activity.getString(R.string.base_url), null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        app.page.getWebChromeClient().onProgressChanged(app.webView, 42);
        assertEquals(42, progressBar.getProgress());
    }

    @Test
    public void linksOfAnotherSchemeHostOrPortOpenInTheBrowser() {
        String[] others = {"https://localhost:8080/", "http://example.com:8080/", "http://localhost:9090/"};
        for (String url : others) {
            assertTrue(url, app.page.getWebViewClient().shouldOverrideUrlLoading(app.webView, url));
            Intent started = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
    }

    @Test
    public void linksOfTheGamesOriginStayInTheWebView() {
        // Same scheme, host and port with another path and query: false keeps the load in the
        // WebView, and no intent is started.
        assertFalse(app.page.getWebViewClient().shouldOverrideUrlLoading(app.webView, "http://localhost:8080/room?id=1"));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void pageAlertShowsANativeDialogAndConfirmsThePage() {
        boolean[] confirmed = {false};
        // The JsResult's receiver records whether the page's alert was confirmed, so confirmed[0]
        // turns true only if the client calls confirm.
        JsResult result = new JsResult(done -> confirmed[0] = done.getResult());

        assertTrue(app.page.getWebChromeClient().onJsAlert(app.webView, "", "Your turn", result));
        assertEquals("Your turn", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(confirmed[0]);
    }

    @Test
    public void consoleMessagesAreLoggedUnderConsole() {
        app.page.getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("dice 6", "game.js", 12, ConsoleMessage.MessageLevel.WARNING));
        // Console lines are logged under the tag "console" as "[LEVEL] message(source:line)", for
        // example "[WARNING] dice 6(game.js:12)".
        assertEquals("[WARNING] dice 6(game.js:12)", ShadowLog.getLogsForTag("console").get(0).msg);
    }

    @Test
    public void backKeyGoesBackInTheWebViewWhenItCan() {
        // With history, the back key is consumed by goBack, once, and the activity stays open.
        app.page.setCanGoBack(true);
        assertTrue(app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, app.page.getGoBackInvocations());
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void backKeyWithoutHistoryClosesTheActivity() {
        app.page.setCanGoBack(false);
        // Both down and up are dispatched so the back press completes through the activity's
        // default handling, which finishes it when the WebView cannot go back.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, app.page.getGoBackInvocations());
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void lifecycleReachesThePlugInsAndDestroyDestroysTheWebView() {
        // Runs each lifecycle callback once to check that none of them throws while relaying to
        // the plug-ins.
        app.controller.pause().stop().restart().start().resume().newIntent(new Intent()).saveInstanceState(new Bundle());
        app.activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // The sign-in screen's result reaches GoogleWapper, which tells the page.
        app.activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:ZalvibexSdk.loginGoogleFailed(``)", app.page.getLastLoadedUrl());

        app.controller.pause().stop().destroy();
        assertTrue(app.page.wasDestroyCalled());
    }
}
