/*
 * Replaces the BillingClient inside the app's IabWapper by reflection, then answers each billing
 * call at once with OK. Purchase queries return copies of owned, product queries filter products
 * by the requested skus, launched flows are recorded, and consumes record the token before
 * answering. Tests seed the lists after install() and read launchedFlow and consumedTokens
 * afterwards. Every callback runs synchronously on the calling thread.
 */
package com.zalvibex.game;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.GarbeDor.Payment.Iab.IabWapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test code only: plays the Play Store's part for the IabWapper that the app created, which has no Play Store on the
 * host. It owns the given purchases, sells the given products and consumes what it is asked to: the paid answer.
 */
class PlayStoreAnswers extends BillingClient {
    final List<Purchase> owned = new ArrayList<>();
    final List<SkuDetails> products = new ArrayList<>();
    final List<String> consumedTokens = new ArrayList<>();
    BillingFlowParams launchedFlow;

    /**
     * One shared OK result serves every answer, so no path here ever reports failure.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();

    /** The IabWapper that the app created, or one of its fields. */
    static Object appsIabWapper(String field) throws ReflectiveOperationException {
        // The app stores its IabWapper in a static field, so reading it works only after
        // MainActivity has been launched.
        Field instance = IabWapper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Object iabWapper = instance.get(null);
        // A null field name returns the wrapper itself, which install() uses as the target object.
        if (field == null) {
            return iabWapper;
        }
        Field member = IabWapper.class.getDeclaredField(field);
        member.setAccessible(true);
        return member.get(iabWapper);
    }

    /** Puts this client in place of the one that the app's IabWapper built. */
    PlayStoreAnswers install() throws ReflectiveOperationException {
        Field client = IabWapper.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        // Must follow launch. Any connection the app's own client already began is left as it
        // stood.
        client.set(appsIabWapper(null), this);
        return this;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        // A copy is handed over, so the listener cannot change owned, and a purchase seeded later
        // does not reach an earlier query.
        listener.onQueryPurchasesResponse(OK, new ArrayList<>(owned));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            // Only products whose sku was requested are returned. No match gives an empty list
            // with OK, which the app reports as googleProductNotFound.
            if (params.getSkusList().contains(product.getSku())) {
                found.add(product);
            }
        }
        listener.onSkuDetailsResponse(OK, found);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The flow opens no screen. Tests complete it by calling IabWapper's
        // PurchasesUpdatedListener themselves.
        launchedFlow = params;
        return OK;
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // The token is recorded before the listener runs, so it is already in the list by the time
        // the app reports the payment.
        consumedTokens.add(params.getPurchaseToken());
        listener.onConsumeResponse(OK, params.getPurchaseToken());
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return OK;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, new ArrayList<>(owned));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(OK);
    }

    /**
     * Ending the connection, price-change flows and history queries do nothing and call no
     * listener.
     */
    @Override
    public void endConnection() {
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  PriceChangeConfirmationListener listener) {
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Setup is reported finished with OK at once, so anything the app starts after connecting
        // runs right away.
        listener.onBillingSetupFinished(OK);
    }
}
