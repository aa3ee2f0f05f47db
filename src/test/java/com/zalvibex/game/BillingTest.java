/*
 * Drives payGoogle on a freshly launched app and reads the page call that results from the
 * WebView's last loaded javascript: URL. Most tests first install PlayStoreAnswers into the app's
 * IabWapper, then seed purchases the store owns or products it sells. The last test calls
 * IabWapper's PurchasesUpdatedListener directly to reach the cancel and failure branches.
 */
package com.zalvibex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.game.ludosuperstar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** payGoogle through the bridge of the launched MainActivity, and the billing answers that IabWapper acts on. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private LaunchedApp app;
    /**
     * The item coins_100 matches the productId of every purchase and product built below, so an
     * owned purchase or a sold product applies to this order.
     */
    private static final String PAY = "{\"itemId\":\"coins_100\",\"cpOrderId\":\"order-7\"}";


    @Before
    public void launch() {
        app = new LaunchedApp();
    }

    private static Purchase purchase() throws Exception {
        return purchase("token-1");
    }

    /**
     * purchaseState 0 and a caller-chosen token. The token is passed in so the percent test can
     * put a % sign through the whole path.
     */
    private static Purchase purchase(String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1234\",\"packageName\":\"com.game.ludosuperstar\",\"productId\":\"coins_100\","
                + "\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "signature");
    }

    /** The page's googlePaySuccess argument, read as a WebView reads a javascript: URL: percent-decoded. */
    private JSONObject paySuccess() {
        // The URL is decoded before parsing, so the app must percent-encode the payload. For
        // example, token%2F1 only survives as token%2F1 if the page receives it as token%252F1.
        String url = Uri.decode(app.page.getLastLoadedUrl());
        String prefix = "javascript:ZalvibexSdk.googlePaySuccess(`";
        assertEquals(prefix, url.substring(0, prefix.length()));
        // Dropping the last two characters removes the closing "`)" that ends every page call,
        // which leaves only the JSON argument.
        return JSON.parseObject(url.substring(prefix.length(), url.length() - 2));
    }

    @Test
    public void payGoogleWithoutThePlayStoreIsNotFound() {
        // No PlayStoreAnswers is installed here, so the app's own billing client runs on a host
        // with no Play Store, and the page is told googleNotFound.
        app.bridge.payGoogle(PAY);
        assertEquals("javascript:ZalvibexSdk.googleNotFound(`{}`)", app.page.getLastLoadedUrl());
    }

    @Test
    public void unfinishedPurchaseOfTheItemIsConsumedAndPaid() throws Exception {
        PlayStoreAnswers store = new PlayStoreAnswers().install();
        // An owned purchase of the ordered item is consumed and reported as paid. The assertions
        // below check that consume took its token and that the page received the purchase's fields
        // plus the app name.
        store.owned.add(purchase());

        app.bridge.payGoogle(PAY);
        assertEquals(Collections.singletonList("token-1"), store.consumedTokens);
        JSONObject paid = paySuccess();
        assertEquals("token-1", paid.getString("token"));
        assertEquals(Collections.singletonList("coins_100"), paid.getJSONArray("skus"));
        assertEquals("GPA.1234", paid.getString("orderId"));
        assertEquals("com.game.ludosuperstar", paid.getString("packageName"));
        assertEquals(app.activity.getString(R.string.app_name), paid.getString("appName"));
    }

    @Test
    public void aPercentSignInThePurchaseReachesThePageUnchanged() throws Exception {
        PlayStoreAnswers store = new PlayStoreAnswers().install();
        // Checks that paySuccess's decoding gives back the raw token, which shows the app escaped
        // the % sign before loading the URL.
        store.owned.add(purchase("token%2F1"));

        app.bridge.payGoogle(PAY);
        assertEquals("token%2F1", paySuccess().getString("token"));
    }

    @Test
    public void knownProductLaunchesTheBillingFlowWhosePurchaseIsConsumed() throws Exception {
        PlayStoreAnswers store = new PlayStoreAnswers().install();
        store.products.add(new SkuDetails("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));

        app.bridge.payGoogle(PAY);
        assertNotNull(store.launchedFlow);

        // Only the listener reads purchases after the billing flow. Calling it with OK stands in
        // for the user finishing the purchase that launchBillingFlow began.
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) PlayStoreAnswers.appsIabWapper("purchasesUpdatedListener");
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase()));
        assertEquals("token-1", paySuccess().getString("token"));
    }

    @Test
    public void unknownProductIsProductNotFound() throws Exception {
        new PlayStoreAnswers().install();
        app.bridge.payGoogle(PAY);
        assertEquals("javascript:ZalvibexSdk.googleProductNotFound(`{\"productId\":\"coins_100\"}`)", app.page.getLastLoadedUrl());
    }

    @Test
    public void cancelledPurchaseIsPayCancelAndAnErrorIsPayFailed() throws Exception {
        // Without install: the listener maps response codes alone, USER_CANCELED to
        // googlePayCancel and any other failure, here ITEM_UNAVAILABLE, to googlePayFailed.
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) PlayStoreAnswers.appsIabWapper("purchasesUpdatedListener");

        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals("javascript:ZalvibexSdk.googlePayCancel(`{}`)", app.page.getLastLoadedUrl());

        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE), null);
        assertEquals("javascript:ZalvibexSdk.googlePayFailed(`{}`)", app.page.getLastLoadedUrl());
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
