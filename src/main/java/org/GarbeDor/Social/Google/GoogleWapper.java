/*
 * Bridges Google Sign-In to the game's JavaScript layer through JsInterface. The host activity
 * must construct this class and then call onCreate, which builds the sign-in client and caches the
 * last signed-in account. The static entry points loginGoogle, checkGoogleLogin and logoutGoogle
 * then act on the most recently constructed instance, held in sInstance. Login reuses a stored
 * account whose token string has not passed its expirationTime; otherwise it launches the
 * interactive sign-in activity, whose result returns through onActivityResult and ends in
 * loginSuccuss or loginFailed. Destroying the activity requests a sign-out.
 */
package org.GarbeDor.Social.Google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.game.ludosuperstar.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalvibex.game.JsInterface;
import com.zalvibex.game.Tools;

public class GoogleWapper {
    private static final String TAG = "GoogleWapper";
    /**
     * Overwritten by each constructor call, so the static entry points always act on the latest
     * instance.
     */
    private static GoogleWapper sInstance = null;

    // request codes we use when invoking an external activity
    private static final int RC_UNUSED = 5001;
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores every other code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Compared by reference in onConnected to decide whether the account changed.
     */
    private GoogleSignInAccount mSignedInAccount = null;
    private Activity mActivity;
    private GoogleSignInClient mGoogleSignInClient;

    public GoogleWapper(Activity activity) {
        mActivity = activity;
        sInstance = this;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Asking for an ID token tied to the server_client_id resource makes the signed-in account
        // carry a token for that backend, and requestEmail adds the email address to the request.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mActivity.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        // Seeds the cache so that a later onConnected with this same object does not count as an
        // account change.
        mSignedInAccount = GoogleSignIn.getLastSignedInAccount(mActivity);
    }

    public void onDestroy() {
        // Requests a sign-out whenever a last signed-in account is stored; the sign-out itself
        // completes asynchronously.
        if (sInstance.isSignedIn()) {
            signOut();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RC_SIGN_IN is handled, and resultCode is not read, because
        // getSignedInAccountFromIntent reports cancellation and errors as an ApiException from
        // getResult.
        switch (requestCode) {
            case RC_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    Log.e(TAG, "onActivityResult: "+account );

                    onConnected(account);
                } catch (ApiException apiException) {
                    // JavaScript is told of the failure first; the toast then shows the exception
                    // message, or the fallback string from Tools when that message is null or
                    // empty.
                    loginFailed();
					
                    String message = apiException.getMessage();
                    if (message == null || message.isEmpty()) {
                        message = mActivity.getString(Tools.getSigninOtherError());
                    }

                    onDisconnected();

                    Toast.makeText(mActivity, "Fail:"+message, Toast.LENGTH_LONG).show();
                }

                break;
        }
    }


    /**
     * Try to sign in without displaying dialogs to the user.
     *
     * If the user has already signed in previously, it will not show dialog.
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");

        // The listener is scoped to the activity, so the Task API drops it if the activity stops
        // before the task completes.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(
                mActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            // On success the account goes through onConnected, which ends by
                            // passing its token to JavaScript.
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Sign out.
     */
    public void signOut() {
        Log.d(TAG, "signOut()");
        mGoogleSignInClient.signOut().addOnCompleteListener(
                mActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOut(): success");
                        } else {
                            // A failure only shows a toast; onDisconnected below runs in both
                            // outcomes.
                            handleException(task.getException(), "signOut() failed!");
                        }

                        onDisconnected();
                    }
                });
    }

    /**
     * Since a lot of the operations use tasks, we can use a common handler for whenever one
     * fails.
     *
     * @param exception The exception to evaluate.  Will try to display a more descriptive reason
     *     for the exception.
     * @param details Will display alongside the exception if you wish to provide more details for
     *     why the exception happened
     */
    private void handleException(Exception exception, String details) {
        // Stays 0 when the exception is not an ApiException, so the message then carries status 0.
        int status = 0;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            status = apiException.getStatusCode();
        }

        // The format string from Tools receives details, the status code and the exception, in
        // that order.
        String message = mActivity.getString(Tools.getStatusExceptionError(), details, status, exception);

        Toast.makeText(mActivity, "Fail" + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts the interactive Google sign-in flow.
     */
    public void startSignInIntent() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives at the activity, which must forward it to onActivityResult (through
        // SocialWapper) to finish sign-in.
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Use this method to detect whether the user has signed-in or not.
     *
     * @return true if there is a last signed-in account.
     */
    private boolean isSignedIn() {
        // Reads the stored account on each call rather than mSignedInAccount, so it reflects
        // sign-ins and sign-outs made outside this object's cache.
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    /**
     * Called when sign-in succeeds.
     * @param account the account signed-in
     */
    private void onConnected(GoogleSignInAccount account) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // This is a reference comparison, so a different object for the same user still counts as
        // a change.
        if (mSignedInAccount != account) {
            mSignedInAccount = account;

            onAccountChanged(mSignedInAccount);
        }

        // Runs even when the account is unchanged, so JavaScript is notified on each successful
        // connection.
        loginSuccuss(mSignedInAccount);
    }

    /**
     * Called when the signed-in account changes.
     */
    private void onAccountChanged(GoogleSignInAccount account) {
        Log.i(TAG, "Sign-in successful! Loading game state from cloud.");
    }

    /**
     * Called when sign-in fails or the user signs out.
     */
    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
    }


    private void loginSuccuss(final GoogleSignInAccount googleSignInAccount) {
        // Runs on the UI thread; any exception, including one from a null account, is only
        // printed, and JavaScript then gets no callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = googleSignInAccount.zab();

                    JsInterface.loginGoogleSuccess(token);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
	
    private void loginFailed() {
        // Failure is reported with an empty payload.
        JsInterface.loginGoogleFailed("");
    }

    private void getRankFailed() {
    }

    private void getRankSuccuss() {
    }

    private void checkSignedIn() {
        // Skips the interactive flow only when a stored account exists and the JSON in its zab()
        // string has an expirationTime later than now.
        if (sInstance.isSignedIn()) {

            GoogleSignInAccount googleSignInAccount =  GoogleSignIn.getLastSignedInAccount(sInstance.mActivity);
            String token = googleSignInAccount.zab();
            JSONObject jsonObject = JSON.parseObject(token);
            long et = jsonObject.getLongValue("expirationTime");
            // Converts the current time to whole seconds so that it can be compared with
            // expirationTime; for example, 1700000000500 ms becomes 1700000000.
            long ct = System.currentTimeMillis()/1000;
            Log.d(TAG, "checkSignedIn: " + "ct:" + ct  + ", et:" + et);
            // The comparison is strict: with et 1000, ct 999 logs in directly, while ct 1000 falls
            // through to the interactive sign-in.
            if(ct < et) {
                Log.d(TAG, "checkSignedIn: direct login");
                sInstance.loginSuccuss(googleSignInAccount);
                return;
            }
        }

        // Reached when there is no stored account or its token has expired.
        sInstance.startSignInIntent();
    }

    // interface
    public static void checkGoogleLogin() {
        // Reports a JSON object such as {"isLogin":true}, based on whether a stored account
        // exists.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isLogin", sInstance.isSignedIn());
        JsInterface.isLoginGoogle(jsonObject.toJSONString());
    }

    public static void loginGoogle() {
        Log.e(TAG, "loginGoogle sInstance.isSignedIn():" + sInstance.isSignedIn());
        sInstance.checkSignedIn();
    }

    public static void logoutGoogle() {
        // Does nothing when no account is stored; otherwise the sign-out runs asynchronously.
        if (sInstance.isSignedIn()) {
            sInstance.signOut();
        }
    }
}
