/*
 * Runs a Google Play Billing purchase for one consumable in-app item and reports outcomes to
 * JsInterface on the UI thread. onCreate must run first: it builds the billing client with the
 * purchase listener and starts the connection, which reconnects whenever the service drops. A
 * request enters through payGoogle and goes to queryPurchases, which consumes an already owned
 * purchase of that item if one exists and otherwise calls purchase to look up the item's details
 * and launch the billing flow. Completed purchases arrive at the listener, handlePurchase consumes
 * them, and consumeCompleted sends the token, item ids and order id onward.
 */
package org.GarbeDor.Payment.Iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalvibex.game.JsInterface;
import com.zalvibex.game.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabWapper {
    /**
     * Replaced by each constructor call; payGoogle and the anonymous callbacks go through it, so
     * they act on the most recently created object.
     */
    private static IabWapper sInstance;

    public static final String TAG = "IabWapper";

    private Activity mActivity;
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Item details keyed by sku, filled from each successful details query; a later result for the
     * same sku replaces the earlier one.
     */
    private Map<String, SkuDetails> skuDetailsMap;

    public IabWapper(Activity activity) {
        skuDetailsMap = new HashMap<>();
        this.mActivity = activity;
        sInstance = this;
    }

    /**
     * Expects JSON such as {"itemId":"gem_100","cpOrderId":"A1"}; a missing key gives null, which
     * is passed on unchanged.
     */
    public static void payGoogle(String info) {
        JSONObject jsonObject = JSON.parseObject(info);
        String itemId = jsonObject.getString("itemId");
        String cpOrderId = jsonObject.getString("cpOrderId");
        sInstance.queryPurchases(itemId, cpOrderId);
    }

    public void onCreate(Bundle savedInstanceState) {
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Only an OK code with a non-null list leads to consumption, one handlePurchase
                // per purchase; USER_CANCELED reports a cancel, and every other code, including OK
                // with a null list, is logged and reported as a failure.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    IabWapper.sInstance.purchaseCancelled();
                } else {
                    String errorMessage = "purchasesUpdatedListener error: " + billingResult.getResponseCode() + billingResult.getDebugMessage();
                    Log.i(TAG, errorMessage);
                    IabWapper.sInstance.purchaseFailed();
                }
            }
        };
        // The billing library needs pending purchases enabled to build the client; results of any
        // flow launched through this client reach the listener above.
        billingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous, so isReady stays false until setup has finished;
        // purchase checks it and reports notSupport until then.
        connect();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void purchase(final String productId, final String cpOrderId) {
        // the billing client is not connected
        if (!billingClient.isReady()) {
            notSupport();
            return;
        }

        // The lookup asks for exactly one in-app item, the requested productId.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Only an OK result with at least one entry launches the flow, using the
                        // first entry; every returned entry is then cached in skuDetailsMap.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList.size() > 0) {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .setObfuscatedAccountId(cpOrderId)
                                    .build();
                            // The purchase outcome does not come back here; it arrives later at
                            // purchasesUpdatedListener.
                            billingClient.launchBillingFlow(IabWapper.sInstance.mActivity, billingFlowParams);
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                SkuDetails skuDetails = skuDetailsList.get(i);
                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                        } else {
                            // Covers a non-OK code and an empty list alike, reporting the id that
                            // was asked for.
                            IabWapper.sInstance.productNotFound(productId);
                        }
                    }
                });
    }

    /**
     * Looks for an owned, unconsumed in-app purchase of sku before buying; e.g. with owned
     * purchases for gem_10 only, a request for gem_10 consumes that purchase and launches no flow,
     * while gem_50 falls through to purchase(gem_50, cpOrderId).
     */
    public void queryPurchases(final String sku, final String cpOrderId) {
        if (!billingClient.isReady()) {
            Log.i(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.i(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null) {
                    Log.i(TAG, "processPurchases: " + list.size() + " purchase(s)");

                    boolean isFound = false;
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        // The first purchase whose item ids contain sku is consumed and the search
                        // stops; cpOrderId is not used on this path.
                        if (purchase.getSkus().contains(sku)) {
                            Log.i(TAG, "在未完成订单中: " + sku);
                            handlePurchase(purchase);
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        IabWapper.sInstance.purchase(sku, cpOrderId);
                    }
                } else {
                    // A null list is treated like no match, so a new purchase starts.
                    Log.i(TAG, "processPurchases: with no purchases");
                    IabWapper.sInstance.purchase(sku, cpOrderId);
                }
            }
        });
    }

    public void connect() {
        // The setup callback does nothing; readiness is only seen later through isReady.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away when the service connection is lost.
                IabWapper.sInstance.connect();
            }
        });
    }

    /**
     * Only purchases in the PURCHASED state are consumed; any other state, such as pending, leaves
     * the purchase untouched and sends no report.
     */
    public void handlePurchase(final Purchase purchase) {
        Log.i(TAG, "开始消耗商品: " + purchase.getSkus().toString());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Only an OK consume result leads to consumeCompleted; a failed consume sends
                    // nothing to JsInterface.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        String afterConsume = "消耗成功: " + billingResult.getResponseCode() + billingResult.getDebugMessage();
                        Log.i(TAG, afterConsume);

                        IabWapper.sInstance.consumeCompleted(purchase.getPurchaseToken(), purchase.getSkus(), purchase.getOrderId());
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Each report is posted to the activity's UI thread and wrapped in try/catch, so an exception
     * from JsInterface is printed instead of propagating; the failure and cancel reports carry an
     * empty JSON object.
     */
    public void purchaseFailed() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject();
                    JsInterface.googlePayFailed(info.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void purchaseCancelled() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject();
                    JsInterface.googlePayCancel(info.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds an object with token, skus, orderId, packageName and appName; the skus list is
     * written as a JSON array, and appName comes from the string resource whose id
     * Tools.getAppName() returns.
     */
    public void consumeCompleted(final String token,
                                 final ArrayList<String> skus, final String orderId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject();
                    info.put("token", token);
                    info.put("skus", skus);
                    info.put("orderId", orderId);
                    info.put("packageName", IabWapper.this.mActivity.getApplicationContext().getPackageName());
                    info.put("appName", IabWapper.this.mActivity.getString(Tools.getAppName()));
                    JsInterface.googlePaySuccess(info.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sent from purchase when the billing client is not ready, with an empty JSON object.
     */
    public void notSupport() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject();
                    JsInterface.googleNotFound(info.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports {"productId": id} when the details lookup finds nothing usable.
     */
    public void productNotFound(final String productId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject();
                    info.put("productId", productId);
                    JsInterface.googleProductNotFound(info.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
