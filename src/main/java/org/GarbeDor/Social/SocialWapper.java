/*
 * Forwards activity lifecycle and activity-result callbacks to a GoogleWapper that it creates in
 * its constructor, so the host activity drives a single object. Forwarding onCreate builds the
 * Google sign-in client and must come before any Google login call. Forwarding onActivityResult is
 * what lets interactive sign-in finish. Permission results are accepted and ignored.
 */
package org.GarbeDor.Social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.GarbeDor.Social.Google.GoogleWapper;

public class SocialWapper {
    private static SocialWapper sInstance = null;
    private Activity mActivity;
    private GoogleWapper googleWapper;

    public SocialWapper(Activity activity) {
        mActivity = activity;
        sInstance = this;

        googleWapper = new GoogleWapper(mActivity);
    }

    public void onPause() {
        if(googleWapper != null)
            googleWapper.onPause();
    }

    public void onCreate(Bundle savedInstanceState) {
        if(googleWapper != null)
            googleWapper.onCreate(savedInstanceState);
    }

    public void onResume() {
        if(googleWapper != null)
            googleWapper.onResume();
    }

    public void onDestroy() {
        if(googleWapper != null)
            googleWapper.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(googleWapper != null)
            googleWapper.onActivityResult(requestCode, resultCode, intent);
    }

    public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
    }
}
