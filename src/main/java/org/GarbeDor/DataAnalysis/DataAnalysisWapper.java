/*
 * Forwards Activity lifecycle calls to an AppsflyerWapper created in its constructor, and exposes
 * a static logEvent that unpacks a single JSON string into an event id and parameters. The
 * constructor publishes the object as the static instance, so logEvent works only after one has
 * been constructed and always uses the latest one.
 */
package org.GarbeDor.DataAnalysis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.GarbeDor.DataAnalysis.AppsflyerWapper.AppsflyerWapper;

public class DataAnalysisWapper {

    private static DataAnalysisWapper sInstance;

    private Activity mActivity;

    private AppsflyerWapper appsflyerWapper;

    public DataAnalysisWapper(Activity activity) {
        this.mActivity = activity;
        sInstance = this;
        appsflyerWapper = new AppsflyerWapper(activity);
    }

    public void onPause() {
        if (appsflyerWapper != null) {
            appsflyerWapper.onPause();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (appsflyerWapper != null) {
            appsflyerWapper.onCreate(savedInstanceState);
        }
    }

    public void onResume() {
        if (appsflyerWapper != null) {
            appsflyerWapper.onResume();
        }
    }

    public void onDestroy() {
        if (appsflyerWapper != null) {
            appsflyerWapper.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (appsflyerWapper != null) {
            appsflyerWapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (appsflyerWapper != null) {
            appsflyerWapper.onNewIntent(intent);
        }
    }

    public void onStart() {
        if (appsflyerWapper != null) {
            appsflyerWapper.onStart();
        }
    }

    /**
     * info must be a JSON object with eventId and params; params is read back as text, so
     * {"eventId":"login","params":{"day":2}} reaches AppsflyerWapper.logEvent as "login" and the
     * string {"day":2}, which is parsed again there. A missing key gives null.
     */
    public static void logEvent(String info) {
        JSONObject jsonObject = JSON.parseObject(info);
        String eventId = jsonObject.getString("eventId");
        String value = jsonObject.getString("params");

        if (sInstance.appsflyerWapper != null) {
            sInstance.appsflyerWapper.logEvent(eventId, value);
        }
    }
}
