/*
 * Connects one Activity to the AppsFlyer SDK. The constructor records the activity and publishes
 * the object as the static instance, onCreate initialises and starts the SDK, and logEvent turns a
 * JSON string of parameters into an event. onCreate reads the activity through the static
 * instance, so it uses whichever wrapper was constructed last. Attribution data delivered by the
 * SDK is merged key by key into a shared JSON object, and the result of each sent event is only
 * logged through one shared request listener.
 */
package org.GarbeDor.DataAnalysis.AppsflyerWapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.zalvibex.game.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AppsflyerWapper {
    /**
     * Set by each constructor call, so it refers to the most recently created wrapper; getInstance
     * and the SDK callbacks go through it.
     */
    private static AppsflyerWapper sInstance;

    private static final String LOG_TAG = "AppsflyerWapper";

    private Activity mActivity;
    private JSONObject jsonObject;

    /**
     * Shared by every logEvent call; success and failure of the send only produce debug logs, and
     * nothing is returned to the caller.
     */
    AppsFlyerRequestListener appsFlyerRequestListener = new AppsFlyerRequestListener() {
        @Override
        public void onSuccess() {
            Log.d(LOG_TAG, "Event sent successfully");
        }

        @Override
        public void onError(int errorCode, String errorDescription) {
            Log.d(LOG_TAG, "Event failed to be sent:\n" +
                    "Error code: " + errorCode + "\n"
                    + "Error description: " + errorDescription);
        }
    };

    public AppsflyerWapper(Activity activity) {
        this.mActivity = activity;
        sInstance = this;
        jsonObject = new JSONObject();
    }

    public static AppsflyerWapper getInstance() {
        return sInstance;
    }

    public void onPause() {

    }

    public void onCreate(Bundle savedInstanceState) {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Each attribute of the conversion payload is copied into jsonObject; a key
                // delivered again overwrites the earlier value, and keys are never removed.
                for (String attrName : conversionData.keySet()) {
                    sInstance.jsonObject.put(attrName, conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                String errorMessage = "error getting conversion data: " + error;
                Log.d(LOG_TAG, errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                String errorMessage = "error onAttributionFailure : " + error;
                Log.d(LOG_TAG, errorMessage);
            }
        };
        // The SDK key is read from the string resource whose id Tools.getAppFlyerKey() returns;
        // init has to come before start.
        AppsFlyerLib.getInstance().init(sInstance.mActivity.getString(Tools.getAppFlyerKey()), conversionListener, sInstance.mActivity);
        AppsFlyerLib.getInstance().start(sInstance.mActivity);

        // Purchase validation callbacks are registered with empty bodies, so validation results
        // have no effect here.
        AppsFlyerLib.getInstance().registerValidatorListener(sInstance.mActivity, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
            }

            @Override
            public void onValidateInAppFailure(String error) {
            }
        });

        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    /**
     * value is expected to be JSON object text; each top-level entry becomes a string, e.g.
     * {"level":3,"vip":true} gives level="3" and vip="true", while a null entry stays null.
     */
    public void logEvent(String eventId, String value) {
        Log.d(LOG_TAG, "logEvent: eventId:" + eventId + ", value:" + value);

        JSONObject jsonObject = JSON.parseObject(value);
        Map<String, Object> eventValue = new HashMap<>();
        // When parsing yields null, an empty set is used so the event is still sent, with no
        // parameters.
        Set<Map.Entry<String, Object>> set = jsonObject == null ? new JSONObject().entrySet() : jsonObject.entrySet();
        for(Map.Entry<String, Object> entry : set) {
            eventValue.put(entry.getKey(), Objects.toString(entry.getValue(), null));
        }

        // Sent through the activity of the static instance; the outcome reaches
        // appsFlyerRequestListener.
        AppsFlyerLib.getInstance().logEvent(sInstance.mActivity, eventId, eventValue, appsFlyerRequestListener);

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onStart() {

    }
}
