package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements PurchasesUpdatedListener so the object can be passed to the BillingClient builder in
 * startConsume.
 */
public class ProductConsumer implements PurchasesUpdatedListener {
    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    /**
     * Single thread that runs removals from the pending store in submission order, apart from the
     * billing and network callbacks.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Built on the first startConsume call and reused by later calls. It is null until then, which
     * endConnection checks.
     */
    private BillingClient billingClient;

    public ProductConsumer(Context context) {
        this.mContext = context;
    }

    /**
     * Each call creates its own one-shot scheduler, so two calls run startConsume twice, each
     * about 3 s after its call.
     */
    public void scheduleConsume() {
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "launch GoogleProductConsumer");
                startConsume();
            }
        }, 3000, TimeUnit.MILLISECONDS);
        // The delayed run still happens, and then the thread ends.
        scheduledExecutorService.shutdown();
    }

    /**
     * A setup result of OK starts both queries back to back. Any other setup code, or a later
     * disconnect, ends the work with only a log line and no reconnect.
     */
    private void startConsume() {
        if (billingClient == null) {
            // Pending one-time purchases are enabled, and this object is registered as the
            // listener for purchase updates.
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                    querySubPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A non-OK query result is dropped without any report. A null or empty list
                // returns before the loop.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG, "getPurchases size:" + (list == null ? "null" : String.valueOf(list.size())));
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (Purchase purchase : list) {
                        LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());
                        // Purchases in a pending or other non-purchased state are skipped, which
                        // leaves them for a later run.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (!TextUtils.isEmpty(purchase.getOrderId())
                                    && purchase.getAccountIdentifiers() != null
                                    && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())
                                    && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                                // Consume and verify start together. Verification does not wait
                                // for the consume result, and each reports its own outcome.
                                consumePurchase(purchase);
                                verifyPurchase(purchase);
                            }
                        }

                    }
                }
            }
        });
    }

    private void querySubPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG, "querySubPurchases size:" + (list == null ? "null" : String.valueOf(list.size())));
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (Purchase purchase : list) {
                        LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());
                        // The same identifier check as in queryPurchases applies here, but the
                        // purchase state is checked inside acknowledgePurchase rather than in this
                        // loop.
                        if (!TextUtils.isEmpty(purchase.getOrderId())
                                && purchase.getAccountIdentifiers() != null
                                && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())
                                && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                            acknowledgePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * Consumes by purchase token and reports 6010 on OK, or 6011 with the debug message otherwise.
     * Only the first product id is reported, and it is empty when the purchase lists no products.
     */
    private void consumePurchase(final Purchase purchase) {
        LogUtils.d(TAG, "consumePurchase,start consume");
        final String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        final String obfuscatedProfileId =
                purchase.getAccountIdentifiers() != null ? purchase.getAccountIdentifiers().getObfuscatedProfileId() :
                        "";
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CollectionApi.gPay(productId, "", obfuscatedProfileId,
                            purchase.getOrderId(),
                            6010,
                            "consume_retry_succeed", billingResult.getResponseCode(), "");
                } else {
                    CollectionApi.gPay(productId, "", obfuscatedProfileId,
                            purchase.getOrderId(),
                            6011,
                            "consume_retry_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };
        billingClient.consumeAsync(params, listener);
    }

    /**
     * Acts only on a purchase that is PURCHASED and not yet acknowledged. Already-acknowledged
     * subscriptions, and those in any other state, are neither acknowledged nor sent for
     * verification. Success and failure reuse the consume codes 6010 and 6011, told apart by the
     * acknowledge_ event names.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtils.d(TAG, "sub purchase already paid");
            if (!purchase.isAcknowledged()) {
                LogUtils.d(TAG, "sub acknowledged start");
                final String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
                final String obfuscatedProfileId =
                        purchase.getAccountIdentifiers() != null ? purchase.getAccountIdentifiers().getObfuscatedProfileId() :
                                "";
                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        LogUtils.d(TAG, "onAcknowledgePurchaseResponse,code=" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            CollectionApi.gPay(productId, "", obfuscatedProfileId,
                                    purchase.getOrderId(),
                                    6010,
                                    "acknowledge_retry_succeed", billingResult.getResponseCode(), "");
                        } else {
                            CollectionApi.gPay(productId, "", obfuscatedProfileId,
                                    purchase.getOrderId(),
                                    6011,
                                    "acknowledge_retry_failed", billingResult.getResponseCode(),
                                    billingResult.getDebugMessage());
                        }
                    }
                };

                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Verification is sent right after the acknowledge request, without waiting for
                // its response.
                billingClient.acknowledgePurchase(params, listener);
                verifyPurchase(purchase);
            } else {
                LogUtils.d(TAG, "sub purchase already acknowledged");
            }
        }
    }

    /**
     * Saving to the pending store comes before the request, so a verification that fails or never
     * answers still leaves an entry for a later retry. Only check_result 0 removes the entry and
     * is reported as 5010. A nonzero result is reported as 5011 and a request failure as 5012, and
     * both keep the entry.
     */
    private void verifyPurchase(final Purchase purchase) {
        savePreStorePurchase(purchase);
        UserModel userModel = UserModel.getInstance();
        User user = userModel.getUser();
        Map<String, String> params = new HashMap<>();
        if (user != null) {
            params.put("access_key", user.getAccessKey());
        }
        // The original JSON is URI-decoded and sent with its signature. access_key is added only
        // when a user is logged in.
        params.put("google_data", Uri.decode(purchase.getOriginalJson()));
        params.put("google_sign", purchase.getSignature());
        final String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        final String obfuscatedProfileId =
                purchase.getAccountIdentifiers() != null ? purchase.getAccountIdentifiers().getObfuscatedProfileId() :
                        "";
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify", params, false,
                new BasicHttpCallback() {

                    @Override
                    public void onRequestSuccess(Map<String, Object> result) {
                        if (result != null) {
                            // check_result is read as a Double and truncated to an int. For 0.0
                            // the entry is removed, and for 1.0 it stays.
                            int checkResult = ((Double) result.get("check_result")).intValue();
                            if (checkResult == 0) {
                                LogUtils.d(TAG, "verifyPurchase succeed");
                                // Removal runs on executorService so that store writes happen one
                                // at a time, in order.
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        removePreStorePurchase(purchase);
                                    }
                                });
                                CollectionApi.gPay(productId, "", obfuscatedProfileId,
                                        purchase.getOrderId(),
                                        5010,
                                        "verify_retry_succeed", 0, "");
                            } else {
                                CollectionApi.gPay(productId, "", obfuscatedProfileId,
                                        purchase.getOrderId(),
                                        5011,
                                        "verify_retry_failed", checkResult, "check_result:" + checkResult);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String message, Map<String, Object> extraInfo) {
                        // Unlike GoogleVerifyHelper, no failure code removes the entry here, so
                        // every failed request leaves it in the store.
                        CollectionApi.gPay(productId, "", obfuscatedProfileId,
                                purchase.getOrderId(),
                                5012,
                                "verify_retry_failed", code, message);
                        LogUtils.d(TAG, "verifyPurchase,code=" + code + ",message:" + message);
                    }
                });
    }

    private void savePreStorePurchase(Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogleOrderId(purchase.getOrderId());
        pendingPurchase.setGoogleData(purchase.getOriginalJson());
        pendingPurchase.setGoogleSign(purchase.getSignature());
        if (purchase.getAccountIdentifiers() != null) {
            pendingPurchase.setBsOrderNo(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        }
        if (!purchase.getProducts().isEmpty()) {
            pendingPurchase.setProductId(purchase.getProducts().get(0));
        }
        GooglePendingPurchasePreference googlePendingPurchasePreference = new GooglePendingPurchasePreference(
                mContext);
        googlePendingPurchasePreference.savePendingPurchase(pendingPurchase);
    }

    /**
     * Builds a PendingPurchase with only the order id, JSON and signature set, leaving bsOrderNo
     * and productId unset. Which stored entry matches is decided by removePendingPurchase.
     */
    private void removePreStorePurchase(Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogleOrderId(purchase.getOrderId());
        pendingPurchase.setGoogleData(purchase.getOriginalJson());
        pendingPurchase.setGoogleSign(purchase.getSignature());
        GooglePendingPurchasePreference googlePendingPurchasePreference = new GooglePendingPurchasePreference(
                mContext);
        googlePendingPurchasePreference.removePendingPurchase(pendingPurchase);
    }

    /**
     * Ends the billing connection if a client was built. The field is not cleared, so a later
     * startConsume calls startConnection on the same client object.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Left empty, so purchase updates delivered to this listener are ignored. Only purchases
     * returned by the class's own queries are acted on.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> list) {

    }
}
