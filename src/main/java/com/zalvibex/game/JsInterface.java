/*
 * Bridges a WebView page and native services in both directions. Page script calls the
 * @JavascriptInterface methods, which forward to static helpers for Google billing, Google
 * sign-in, analytics, and device or app details. The static callback methods go the other way:
 * each turns a native result into a call to a ZalvibexSdk function in the page. Those callbacks
 * reach the WebView through sInstance, the most recently constructed JsInterface, so one must be
 * built with its WebView before any callback fires.
 */
package com.zalvibex.game;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import org.GarbeDor.DataAnalysis.DataAnalysisWapper;
import org.GarbeDor.Payment.Iab.IabWapper;
import org.GarbeDor.GarbeDorTools;
import org.GarbeDor.Social.Google.GoogleWapper;

public class JsInterface {

    private Context mContext;
    private WebView mWebView;
    private final static String TAG = "JsInterface";

    /**
     * Every constructor call overwrites this, so with several instances the callbacks reach only
     * the WebView of the last one built; it stays null until the first construction.
     */
    private static JsInterface sInstance = null;

    public JsInterface(Context context, WebView webView) {
        this.mWebView = webView;
        this.mContext = context;
        sInstance = this;
    }

    /**
     * Backslashes are doubled before the backtick, dollar and percent escapes are added, so the
     * backslashes those escapes insert are not doubled again. For example, funcName
     * ZalvibexSdk.googlePaySuccess with param 50% becomes ZalvibexSdk.googlePaySuccess(`50%25`),
     * which URL decoding turns back into 50%. A null param is concatenated as the text null, so
     * the page receives the string "null".
     */
    static public void runJavaScriptFunc(String funcName, String param) {
        // Escape characters that would end or interpolate the JS template literal, and '%',
        // as the WebView percent-decodes javascript: URLs
        String safeParam = param == null ? null
                : param.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$").replace("%", "%25");
        RunJS(funcName + "(`" + safeParam + "`)");
    }

    /**
     * Runs any script by loading it as a javascript: URL in the shared WebView. Before any
     * JsInterface exists, sInstance is null; the resulting NullPointerException is caught and
     * logged, and the script is dropped.
     */
    public static void RunJS(String code) {
        try {
            sInstance.mWebView.loadUrl("javascript:" + code);
        } catch (Exception e) {
            Log.e(TAG, "RunJS: ", e);
        }
    }

    /**
     * Each callback from here on passes its text unchanged to the ZalvibexSdk function of the same
     * name, so the page must define that function on a global ZalvibexSdk object.
     */
    static public void googlePayFailed(String param) {
        runJavaScriptFunc("ZalvibexSdk.googlePayFailed", param);
    }

    static public void googlePayCancel(String param) {
        runJavaScriptFunc("ZalvibexSdk.googlePayCancel", param);
    }

    static public void googlePaySuccess(String param) {
        runJavaScriptFunc("ZalvibexSdk.googlePaySuccess", param);
    }

    static public void googleNotFound(String param) {
        runJavaScriptFunc("ZalvibexSdk.googleNotFound", param);
    }

    static public void googleProductNotFound(String param) {
        runJavaScriptFunc("ZalvibexSdk.googleProductNotFound", param);
    }

    static public void loginGoogleSuccess(String param) {
        runJavaScriptFunc("ZalvibexSdk.loginGoogleSuccess", param);
    }

    static public void loginGoogleFailed(String param) {
        runJavaScriptFunc("ZalvibexSdk.loginGoogleFailed", param);
    }

    static public void isLoginGoogle(String param) {
        runJavaScriptFunc("ZalvibexSdk.isLoginGoogle", param);
    }

    static public void loginFbSuccess(String param) {
        runJavaScriptFunc("ZalvibexSdk.loginFbSuccess", param);
    }

    static public void loginFbFailed(String param) {
        runJavaScriptFunc("ZalvibexSdk.loginFbFailed", param);
    }

    static public void isLoginFb(String param) {
        runJavaScriptFunc("ZalvibexSdk.isLoginFb", param);
    }
    
    
    /**
     * The purchase info string goes to IabWapper as is; the method is void, so the page gets no
     * direct result from this call.
     */
    @android.webkit.JavascriptInterface
    public void payGoogle(String info) {
        IabWapper.payGoogle(info);
    }

    @android.webkit.JavascriptInterface
    public void checkGoogleLogin() {
        GoogleWapper.checkGoogleLogin();
    }

    @android.webkit.JavascriptInterface
    public void loginGoogle() {
        GoogleWapper.loginGoogle();
    }

    @android.webkit.JavascriptInterface
    public void logoutGoogle() {
        GoogleWapper.logoutGoogle();
    }

	@android.webkit.JavascriptInterface
	public void logEvent(final String  jsonString) {
		DataAnalysisWapper.logEvent(jsonString);
	}
    

	@android.webkit.JavascriptInterface
	public String getChannel() {
		return GarbeDorTools.getChannel();
	}

    @android.webkit.JavascriptInterface
    public String getWebBaseUrl() {
        return GarbeDorTools.getWebBaseUrl();
    }

    /**
     * openURL reports whether the view intent could be started and returns false when starting it
     * threw. openUrl returns nothing and lets any exception from starting the intent propagate.
     */
    @android.webkit.JavascriptInterface
    public boolean openURL(String url) {
        return GarbeDorTools.openURL(url);
    }

	@android.webkit.JavascriptInterface
	public void openUrl(String url) {
		GarbeDorTools.openUrl(url);
	}



    @android.webkit.JavascriptInterface
    public String getAppSign() {
        return GarbeDorTools.getAppSign();
        
    }

    /**
     * keep is a boxed Boolean that GarbeDorTools unboxes, so passing null throws
     * NullPointerException.
     */
    @android.webkit.JavascriptInterface
    public static void keepScreenLongLight(final Boolean keep) {
        GarbeDorTools.keepScreenLongLight(keep);
    }

    @android.webkit.JavascriptInterface
    public static void endGame() {
        GarbeDorTools.endGame();
    }

    @android.webkit.JavascriptInterface
    public static String getPackageName() {
        return GarbeDorTools.getPackageName();
    }

    @android.webkit.JavascriptInterface
    public static String getAppName() {
        return GarbeDorTools.getAppName();
    }

    @android.webkit.JavascriptInterface
    public static String getVersionName() {
        return GarbeDorTools.getVersionName();
    }

    @android.webkit.JavascriptInterface
    public static void alert(String msg) {
        GarbeDorTools.complain(msg);
    }

    @android.webkit.JavascriptInterface
    public static void copyToClipboard(String noun, String text) {
        GarbeDorTools.copyToClipboard(noun, text);
    }
    /**
     * This single-argument form passes a null clip label.
     */
    @android.webkit.JavascriptInterface
    public static void copyToClipboard(String text) {
        GarbeDorTools.copyToClipboard(null, text);
    }

    @android.webkit.JavascriptInterface
    public static String getDeviceId() {
        return GarbeDorTools.getDeviceId();
    }

    /**
     * The value is parsed from the review_pack_ver string resource, which throws
     * NumberFormatException if that resource is not numeric text.
     */
    @android.webkit.JavascriptInterface
    public static int getReviewPackVer() {
        return GarbeDorTools.getReviewPackVer();
    }

}
