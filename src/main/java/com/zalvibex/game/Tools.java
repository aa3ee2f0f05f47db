/*
 * Returns raw string resource IDs from the app's R class rather than their text; callers must
 * resolve each int through a Context, for example with getString.
 */
package com.zalvibex.game;

import com.game.ludosuperstar.R;

public class Tools {


    public static int getSigninOtherError() {
        return R.string.signin_other_error;
    }

    public static int getStatusExceptionError() {
        return R.string.status_exception_error;
    }

    public static int getAppName() {
        return R.string.app_name;
    }

    public static int getGoogleBase64() {
        return R.string.google_base64;
    }

    public static int getAppFlyerKey() {
        return R.string.apps_flyer_key;
    }
}
