/*
 * Checks the bridge's Google sign-in paths against accounts cached in GoogleSignIn's Storage
 * before launch. The account's expiration decides the path: an unexpired one logs in at once,
 * while an expired one or none opens the sign-in screen for result 9001. The result delivered
 * there becomes the loginGoogleSuccess or loginGoogleFailed page call. Sign-out is checked after
 * logoutGoogle and after the activity is destroyed.
 */
package com.zalvibex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** checkGoogleLogin, loginGoogle and logoutGoogle through the bridge of the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    private LaunchedApp app;

    private void launch() {
        app = new LaunchedApp();
    }

    /** An account whose token expires this many seconds from now. */
    private static GoogleSignInAccount account(long secondsLeft) throws Exception {
        // The expiration is in epoch seconds. For example, account(-60) expired a minute ago and
        // account(3600) expires in an hour.
        long expirationTime = System.currentTimeMillis() / 1000 + secondsLeft;
        return GoogleSignInAccount.zaa("{\"id\":\"1001\",\"tokenId\":\"id-token\",\"email\":\"player@example.com\","
                + "\"expirationTime\":" + expirationTime + ",\"obfuscatedIdentifier\":\"player\",\"grantedScopes\":[\"email\"]}");
    }

    /** Caches an account as a past sign-in did; GoogleSignIn reads it at its first use, so before the launch. */
    private static GoogleSignInAccount cache(GoogleSignInAccount account) {
        // The cache must be written before launch(), because GoogleSignIn reads it at its first
        // use.
        Storage.getInstance(RuntimeEnvironment.getApplication())
                .saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        return account;
    }

    private ShadowActivity.IntentForResult signInScreen() {
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // 9001 is the request code the app uses for its sign-in screen. MainActivityTest feeds the
        // same code to onActivityResult.
        assertEquals(9001, started.requestCode);
        return started;
    }

    @Test
    public void cachedUnexpiredAccountIsLoggedInAtOnce() throws Exception {
        GoogleSignInAccount account = cache(account(3600));
        launch();

        app.bridge.checkGoogleLogin();
        assertEquals("javascript:ZalvibexSdk.isLoginGoogle(`{\"isLogin\":true}`)", app.page.getLastLoadedUrl());

        app.bridge.loginGoogle();
        // The success argument equals account.zab() of the cached account, and no screen is
        // started, which shows the cache alone answered.
        assertEquals("javascript:ZalvibexSdk.loginGoogleSuccess(`" + account.zab() + "`)", app.page.getLastLoadedUrl());
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
    }

    @Test
    public void expiredAccountOpensTheSignInScreenWhoseAccountLogsIn() throws Exception {
        cache(account(-60));
        launch();

        app.bridge.loginGoogle();
        GoogleSignInAccount signedIn = account(3600);
        // The result intent carries the account and a success status under the extras that
        // GoogleSignIn reads. The page must then receive the new account, not the expired one.
        Intent result = new Intent().putExtra("googleSignInAccount", signedIn).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(app.activity).receiveResult(signInScreen().intent, Activity.RESULT_OK, result);
        assertEquals("javascript:ZalvibexSdk.loginGoogleSuccess(`" + signedIn.zab() + "`)", app.page.getLastLoadedUrl());
    }

    @Test
    public void withoutAccountACancelledSignInFailsWithAToast() {
        launch();
        app.bridge.checkGoogleLogin();
        assertEquals("javascript:ZalvibexSdk.isLoginGoogle(`{\"isLogin\":false}`)", app.page.getLastLoadedUrl());

        app.bridge.loginGoogle();
        // A cancelled status gives an empty loginGoogleFailed argument and a toast whose text
        // begins with "Fail:".
        Intent result = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        shadowOf(app.activity).receiveResult(signInScreen().intent, Activity.RESULT_CANCELED, result);
        assertEquals("javascript:ZalvibexSdk.loginGoogleFailed(``)", app.page.getLastLoadedUrl());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fail:"));
    }

    @Test
    public void logoutGoogleSignsTheCachedAccountOut() throws Exception {
        cache(account(3600));
        launch();

        app.bridge.logoutGoogle();
        // Sign-out finishes on the main looper, so the looper is run before the cache is checked.
        ShadowLooper.idleMainLooper();
        assertNull(GoogleSignIn.getLastSignedInAccount(app.activity));
    }

    @Test
    public void destroyingTheActivitySignsTheCachedAccountOut() throws Exception {
        cache(account(3600));
        launch();

        // Only the activity's teardown runs here, without a logoutGoogle call. The cleared cache
        // shows that destroying the activity signs out.
        app.controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertNull(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()));
    }
}
