/*
 * Hands the host activity's callbacks to an IabWapper that the constructor builds from that
 * activity, so the activity calls each method here from its matching callback. Each method
 * forwards only when that wrapper is not null.
 */
package org.GarbeDor.Payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.GarbeDor.Payment.Iab.IabWapper;

/**
 * Forwards the host activity's lifecycle callbacks to the Google Play billing wrapper.
 */
public class PaymentWapper {
    private static PaymentWapper sInstance = null;
    private Activity mActivity;
    private IabWapper iabWapper;

    public PaymentWapper(Activity activity) {
        mActivity = activity;
        // The static field holds the most recently constructed instance, so a second construction
        // replaces the first.
        sInstance = this;

        iabWapper = new IabWapper(mActivity);
    }

    public void onPause() {
        if (iabWapper != null)
            iabWapper.onPause();
    }

    /**
     * Builds the billing client and starts its connection.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (iabWapper != null)
            iabWapper.onCreate(savedInstanceState);
    }

    public void onResume() {
        if (iabWapper != null)
            iabWapper.onResume();
    }

    public void onDestroy() {
        if (iabWapper != null)
            iabWapper.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabWapper != null)
            iabWapper.onActivityResult(requestCode, resultCode, data);
    }
}
