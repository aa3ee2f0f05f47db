/*
 * Hosts the game as a full-screen WebView page and ties it to native plugins. onCreate builds the
 * GarbeDorWapper first, which sets up the shared helpers every static GarbeDorTools call depends
 * on. It then reads the start URL from them, configures the WebView, registers a JsInterface as
 * the page's ZalvibexSdkAndroid object and loads the page. The WebView client keeps same-origin
 * navigation inside the view and hands other URLs to an external viewer, and each activity
 * lifecycle or result callback is forwarded to the wrapper.
 */
package com.zalvibex.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.game.ludosuperstar.R;

import org.GarbeDor.GarbeDorTools;
import org.GarbeDor.GarbeDorWapper;

public class MainActivity extends AppCompatActivity {

    WebView webView = null;
    ProgressBar progressBar = null;

    /**
     * onCreate replaces this with the base_url resource, and isSameOrigin compares every
     * navigation against it.
     */
    String baseUrl = "GAME_URL";
    private final static String TAG = "Main";
    private GarbeDorWapper garbeDorWapper = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 插件初始化调用
        garbeDorWapper = new GarbeDorWapper(this);
        garbeDorWapper.onCreate(savedInstanceState);

        // This must follow the GarbeDorWapper construction, because getWebBaseUrl reads through
        // GarbeDorTools.sInstance, which that constructor sets; called earlier, it would throw
        // NullPointerException.
        baseUrl = GarbeDorTools.getWebBaseUrl();

        // 全屏幕
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        // This comes after the window feature and fullscreen flags because Android requires
        // requestWindowFeature to run before content is set.
        setContentView(R.layout.main_activity);

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progressbar);

         // Page script reaches the annotated methods as window.ZalvibexSdkAndroid, and
         // constructing the JsInterface also makes this WebView the target of its static
         // callbacks.
         webView.addJavascriptInterface(new JsInterface(this, webView),"ZalvibexSdkAndroid");


        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings=webView.getSettings();

        // Enable JS
        webSettings.setJavaScriptEnabled(true);

        // LOAD_NO_CACHE makes every load come from the network instead of the HTTP cache, so page
        // updates appear without clearing the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        System.out.println("appCachePath:"+appCachePath);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);



        webView.loadUrl(baseUrl);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG,"OverrideUrl:"+url);
            // A same-origin link returns super's result and stays in this WebView. Any other
            // origin is handed to GarbeDorTools.openURL's ACTION_VIEW intent, and returning true
            // cancels the in-view load.
            if (!isSameOrigin(url)) {
                GarbeDorTools.openURL(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Scheme, host and port must all match exactly. Uri.getPort gives -1 when no port is written,
     * so a link that writes :443 for the base's host counts as a different origin from a base
     * without a port, and http versus https also differ.
     */
    private boolean isSameOrigin(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return TextUtils.equals(target.getScheme(), base.getScheme())
                && TextUtils.equals(target.getHost(), base.getHost())
                && target.getPort() == base.getPort();
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Shows the message natively but confirms the JsResult at once rather than on the button
        // press, so page script resumes immediately; returning true suppresses the WebView's own
        // alert.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message)
                    .setPositiveButton("OK",null);

            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            result.confirm();

            return true;
        }

         @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG,"WebReceivedTitle:"+title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        // Logs a line such as [LOG] ready(app.js:12) under the tag console, then falls back to the
        // default handling.
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i("console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "("
                    + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }


    };

    @JavascriptInterface
    public void getClient(String username){
        Log.i(TAG,"Html call client:"+username);
    }

    /**
     * Back first walks the WebView history; only when there is no previous page does the default
     * key handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG,"KeyDown has previous page:"+webView.canGoBack());
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * webView is destroyed and set to null here, so nothing may use it after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        webView = null;

        // 插件流程调用
        garbeDorWapper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 插件流程调用
        garbeDorWapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 插件流程调用
        garbeDorWapper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 插件流程调用
        garbeDorWapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 插件流程调用
        garbeDorWapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        garbeDorWapper.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        garbeDorWapper.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        garbeDorWapper.onStart();
    }

}
