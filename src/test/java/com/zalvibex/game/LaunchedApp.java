package com.zalvibex.game;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.game.ludosuperstar.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** MainActivity launched the way the app starts, with its WebView and the bridge object that it registered. */
class LaunchedApp {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final WebView webView = activity.findViewById(R.id.web_view);
    final ShadowWebView page = shadowOf(webView);
    final JsInterface bridge = (JsInterface) page.getJavascriptInterface("ZalvibexSdkAndroid");
}
