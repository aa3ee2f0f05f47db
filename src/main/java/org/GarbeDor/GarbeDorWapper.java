/*
 * Builds and owns the plugin helpers for one Activity and fans the host activity's lifecycle
 * callbacks out to them. Creating it also creates a GarbeDorTools, which makes the static
 * GarbeDorTools methods usable, so MainActivity constructs it before anything else in onCreate.
 * Each callback reaches only the helpers its method lists: onStart and onNewIntent go to analytics
 * alone, and onSaveInstanceState to the tools alone.
 */
package org.GarbeDor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.GarbeDor.DataAnalysis.DataAnalysisWapper;
import org.GarbeDor.Payment.PaymentWapper;
import org.GarbeDor.Social.SocialWapper;

public class GarbeDorWapper {
    private Activity mActivity;
    private static GarbeDorWapper sInstance = null;

    private GarbeDorTools garbeDorTools;
    private DataAnalysisWapper dataAnalysisWapper;
    private SocialWapper socialWapper;
    private PaymentWapper paymentWapper;

    public GarbeDorWapper(Activity a) {
        mActivity = a;
        sInstance = this;

        // Built before the other helpers, so GarbeDorTools.sInstance is already set while their
        // constructors run.
        garbeDorTools = new GarbeDorTools(a);
        dataAnalysisWapper  = new DataAnalysisWapper(a);
        socialWapper = new SocialWapper(a);
        paymentWapper = new PaymentWapper(a);

    }

    public void setBannerLayout(FrameLayout layoutAd) {
    }


    /**
     * Only the tools and social helpers receive permission results; payment and analytics do not.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 插件流程调用
        garbeDorTools.onRequestPermissionsResult(requestCode, permissions, grantResults);
        socialWapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle outState) {
        garbeDorTools.onSaveInstanceState(outState);
    }

    public void onPause() {
        dataAnalysisWapper.onPause();
        socialWapper.onPause();
        paymentWapper.onPause();
    }

    public void onCreate(Bundle savedInstanceState) {
        dataAnalysisWapper.onCreate(savedInstanceState);
        socialWapper.onCreate(savedInstanceState);
        paymentWapper.onCreate(savedInstanceState);
    }

    public void onResume() {
        dataAnalysisWapper.onResume();
        socialWapper.onResume();
        paymentWapper.onResume();
    }

    public void onDestroy() {
        dataAnalysisWapper.onDestroy();
        socialWapper.onDestroy();
        paymentWapper.onDestroy();
    }

    /**
     * Analytics sees each activity result first, then tools, social and payment, all with the same
     * arguments.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dataAnalysisWapper.onActivityResult(requestCode, resultCode, data);

        garbeDorTools.onActivityResult(requestCode, resultCode, data);
        socialWapper.onActivityResult(requestCode, resultCode, data);
        paymentWapper.onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
        dataAnalysisWapper.onStart();
    }

    public void onNewIntent(Intent intent) {
        dataAnalysisWapper.onNewIntent(intent);
    }
}
