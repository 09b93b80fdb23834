/*
 * Runs one Play Billing purchase for an Activity and then settles it with the payment server.
 * startPay keeps the order details in fields and connects the BillingClient. It then queries
 * purchases the store still holds and queries product details; the product details lead to
 * launchPay, which opens the purchase flow. The store returns the purchase result to
 * onPurchasesUpdated. A completed purchase is acknowledged if it is a subscription or consumed if
 * not, and then verifyPurchase checks it. verifyPurchase keeps a local pending record until the
 * server accepts the purchase. The caller learns the outcome through IOrderPayCallback as an int
 * status plus a message, and most steps are also reported through CollectionApi.gPay.
 */
package com.gs.android.googlepaylib;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.interfaces.IOrderPayCallback;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.trackdata.OperationsTrackDataApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.googlepaylib.model.AdPurchase;
import com.gs.android.googlepaylib.model.AdPurchasePreference;
import com.gs.android.googlepaylib.model.GooglePendingPurchasePreference;
import com.gs.android.googlepaylib.model.GoogleVerifyHelper;
import com.gs.android.googlepaylib.model.PendingPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the client's PurchasesUpdatedListener, so the result of each
 * launchBillingFlow call arrives in onPurchasesUpdated on this same instance.
 */
public class GooglePay implements PurchasesUpdatedListener {
    /**
     * Used to build the client, launch the purchase UI, show the toast, and as the context for the
     * local purchase stores.
     */
    private final Activity mActivity;
    /**
     * Order fields describe only the latest startPay call; the async listeners read them when they
     * fire, not when they were registered.
     */
    private String mOrderNo;
    private String mOutTradeNo;
    private String mProductId;
    /**
     * Passed to BillingFlowParams so the returned Purchase carries these ids in
     * getAccountIdentifiers; the profile id later becomes the stored order number in
     * savePreStorePurchase.
     */
    private String mObfuscatedAccountId;
    private String mObfuscatedProfileId;
    /**
     * Price and currency go to the revenue listeners and into the pending record; they come from
     * the current order, not from the Purchase.
     */
    private String mPrice;
    private String mCurrency;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Created lazily on the first startPay and reused after that; it stays null until then.
     */
    private BillingClient billingClient;
    /**
     * Status values used in this class: 0 verified, 1 user canceled, 3 already owned, 2 every
     * other failure or non-purchased state.
     */
    private IOrderPayCallback orderPayCallback;
    /**
     * Chooses the SUBS or INAPP product type for both queries, and in onPurchasesUpdated decides
     * between acknowledging and consuming.
     */
    private boolean mIsSubs = false;
    /**
     * Sent to the server only when verifying a purchase from the current flow (hasCallback true).
     */
    private String mTraceId;

    public GooglePay(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Fields are assigned before connecting because every later callback reads them instead of
     * these parameters.
     */
    public void startPay(String productId, boolean isSub, String outTradeNo, String orderNo, String obfuscatedAccountId, String obfuscatedProfileId, String price, String currency, String traceId, IOrderPayCallback orderPayCallback) {
        this.mOrderNo = orderNo;
        this.mOutTradeNo = outTradeNo;
        this.mProductId = productId;
        this.mIsSubs = isSub;
        this.mObfuscatedAccountId = obfuscatedAccountId;
        this.mObfuscatedProfileId = obfuscatedProfileId;
        this.mPrice = price;
        this.mCurrency = currency;
        this.orderPayCallback = orderPayCallback;
        this.mTraceId = traceId;
        // The client is built once. Pending purchases are enabled for one-time products, so a
        // purchase can come back in a non-PURCHASED state, which onPurchasesUpdated reports as
        // status 2.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).
                    enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).
                    setListener(this).build();
        }

        // Connects on every call; the state listener below starts all further work.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Both queries are asynchronous, so owned-purchase recovery and the new
                    // purchase flow run side by side, and their responses may arrive in either
                    // order.
                    queryPurchases(mIsSubs);
                    querySkuDetail(mProductId, mIsSubs);
                } else {
                    // Setup failure ends the order with status 2 and a message of the form
                    // "code|debugMessage", for example "3|Billing unavailable".
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2001, "billing_connect_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    orderPayCallback.onOrderPayCallBack(2, billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2002, "billing_connect_failed", -9999, "");
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                orderPayCallback.onOrderPayCallBack(2, "Billing Service Disconnected");
            }
        });
    }

    /**
     * Reprocesses purchases the store still returns for the current product type; hasCallback is
     * false, so these never reach orderPayCallback.
     */
    private void queryPurchases(final boolean isSub) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(isSub ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                .build();
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A non-OK response or an empty list is dropped without tracking or callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG, "getPurchases size:" + (purchases == null ? "null" : purchases.size()));
                    if (purchases != null && purchases.size() != 0) {
                        for (Purchase item : purchases) {
                            LogUtils.d(TAG, "getPurchases item:" + item.getOriginalJson());
                            if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!TextUtils.isEmpty(item.getOrderId()) && item.getAccountIdentifiers() != null
                                        && !TextUtils.isEmpty(item.getAccountIdentifiers().getObfuscatedProfileId())
                                        && !TextUtils.isEmpty(item.getAccountIdentifiers().getObfuscatedAccountId())) {
                                    // Subscriptions go through acknowledgePurchase, which also
                                    // verifies; in-app items are consumed and verified at the same
                                    // time, and verification does not wait for consumption.
                                    if (isSub) {
                                        acknowledgePurchase(item, false);
                                    } else {
                                        consumePurchase(item);
                                        verifyPurchase(item, false);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        };

        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }

    /**
     * Asks for details of the single requested product so that launchPay has a ProductDetails to
     * build the flow from.
     */
    private void querySkuDetail(String productId, final boolean isSub) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(isSub ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                .build();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(product);

        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(products);
        billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                LogUtils.d(TAG, "querySkuDetailsAsync,code=" + billingResult.getResponseCode());
                // Launches a flow for each returned detail; since only one product was requested,
                // this usually means one launch.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {
                    for (ProductDetails skuDetails : productDetailsList) {
                        launchPay(skuDetails);
                    }

                } else {
                    // An empty detail list with an OK code also falls into this branch and ends
                    // with status 2.
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2003, "querySkuDetail_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    // For FEATURE_NOT_SUPPORTED, the toast and callback are posted with
                    // runOnUiThread; in the other branch the callback runs on the listener's own
                    // thread.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_play_service_upgrade_required")));
                                orderPayCallback.onOrderPayCallBack(2, billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
                            }
                        });
                    } else {
                        orderPayCallback.onOrderPayCallBack(2, billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    private void launchPay(ProductDetails skuDetails) {
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(skuDetails);
        // Subscriptions use the first offer's token; with offers [A, B], A's token is sent. In-app
        // products have no offer list, so no token is set.
        if (skuDetails.getSubscriptionOfferDetails() != null && !skuDetails.getSubscriptionOfferDetails().isEmpty()) {
            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails().get(0);
            if (subscriptionOfferDetails != null) {
                productDetailsParamsBuilder.setOfferToken(subscriptionOfferDetails.getOfferToken());
            }
        }
        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(mObfuscatedAccountId)
                .setObfuscatedProfileId(mObfuscatedProfileId)
                .setIsOfferPersonalized(true)
                .build();

        // Only reports whether the UI opened; the purchase result itself comes later in
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(mActivity, purchaseParams);
        LogUtils.d(TAG, "launchBillingFlow,code=" + result.getResponseCode());
        LogUtils.d(TAG, "launchBillingFlow,message=" + result.getDebugMessage());
        if (BillingClient.BillingResponseCode.OK == result.getResponseCode()) {
            // Null trade numbers are replaced by empty strings so that the tracking map never
            // holds null.
            OperationsTrackDataApi.apiEvent("pay", "native_open_third_result", OperationsTrackDataApi.createStringHashMap("out_trade_no", TextUtils.isEmpty(mOutTradeNo) ? "" : mOutTradeNo, "bs_trade_no", TextUtils.isEmpty(mOrderNo) ? "" : mOrderNo, "result", "1"));
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 3002, "launch_purchase_success", 0, "");
        } else {
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 3001, "launch_purchase_failed", result.getResponseCode(), result.getDebugMessage());
            OperationsTrackDataApi.apiEvent("pay", "native_open_third_result", OperationsTrackDataApi.createStringHashMap("result", "0", "out_trade_no", TextUtils.isEmpty(mOutTradeNo) ? "" : mOutTradeNo, "bs_trade_no", TextUtils.isEmpty(mOrderNo) ? "" : mOrderNo, "code", String.valueOf(result.getResponseCode()), "message", result.getDebugMessage()));
            // If the flow cannot open, no onPurchasesUpdated follows, so the order ends here with
            // status 2.
            orderPayCallback.onOrderPayCallBack(2, result.getResponseCode() + "|" + result.getDebugMessage());
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.d(TAG, "onPurchasesUpdated,code=" + billingResult.getResponseCode());
        int size = purchases != null ? purchases.size() : 0;
        // Records every update, including the number of purchases, before any branching.
        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4010, "onPurchasesUpdated,size is " + size, billingResult.getResponseCode(), billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Tracks the first product of the purchase, falling back to the requested product
                // id when the list is empty.
                CollectionApi.gPay(purchase.getProducts().isEmpty() ? mProductId : purchase.getProducts().get(0), mOutTradeNo, mOrderNo, purchase.getOrderId(), 4000, "user_has_paid_money", billingResult.getResponseCode(), "");
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!TextUtils.isEmpty(purchase.getOrderId()) && purchase.getAccountIdentifiers() != null
                            && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())
                            && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                        // Revenue listeners fire before acknowledge, consume or verify finish, so
                        // they receive the order's price even if verification later fails.
                        if (SDKLoader.revenueListener != null) {
                            SDKLoader.revenueListener.onPaySuccess(mActivity, mPrice, mCurrency, mOrderNo);
                        }
                        if (SDKLoader.firebaseRevenueListener != null) {
                            SDKLoader.firebaseRevenueListener.onPaySuccess(mActivity, mPrice, mCurrency, mOrderNo);
                        }
                        // The branch follows the order's mIsSubs flag, not the product type of the
                        // purchase.
                        if (mIsSubs) {
                            acknowledgePurchase(purchase, true);
                        } else {
                            consumePurchase(purchase);
                            verifyPurchase(purchase, true);
                        }
                    }
                } else {
                    // A non-completed purchase, such as a pending one, ends the order with status
                    // 2 and the OK code, for example "0|". A completed purchase that lacks ids
                    // gets no callback at all.
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4017, "purchase_is_pending_" + purchase.getPurchaseState(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    orderPayCallback.onOrderPayCallBack(2, billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancel gives status 1 with an empty message, which lets callers tell it apart from
            // failures.
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4001, "user_cancel_pay", billingResult.getResponseCode(), "");
            orderPayCallback.onOrderPayCallBack(1, "");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            LogUtils.d(TAG, "onPurchasesUpdated,product already owned");
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4002, "item_already_owned", billingResult.getResponseCode(), "");
            orderPayCallback.onOrderPayCallBack(3, "");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            LogUtils.d(TAG, "onPurchasesUpdated,product unavailable");
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4003, "item_unavailable", billingResult.getResponseCode(), "");
            orderPayCallback.onOrderPayCallBack(2, billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
        } else {
            // Any other code ends with status 2 and the raw "code|debugMessage" text.
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4004, "other_error_see_origin_code", billingResult.getResponseCode(), billingResult.getDebugMessage());
            orderPayCallback.onOrderPayCallBack(2, billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
        }
    }

    /**
     * The purchase is saved locally first, so it survives a failed or unanswered request until the
     * server accepts it.
     */
    private void verifyPurchase(final Purchase purchase, final boolean hasCallback) {
        savePreStorePurchase(purchase);
        LogUtils.d(TAG, "verifyPurchase origin_json:" + purchase.getOriginalJson());
        User user = UserModel.getInstance().getUser();
        Map<String, String> params = new HashMap<>();
        // Sends an empty access_key when no user is logged in.
        params.put("access_key", user != null ? user.getAccessKey() : "");
        params.put("google_data", purchase.getOriginalJson());
        params.put("google_sign", purchase.getSignature());
        if (hasCallback) {
            params.put("trace_id", mTraceId);
        }

        // All three callbacks below report status only when hasCallback is true, which means a
        // purchase from the current flow.
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify", params, false, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> resultMap) {
                if (resultMap != null) {
                    // The cast expects the parsed number as a Double, and intValue truncates it
                    // (0.0 becomes 0). A missing check_result leaves null here.
                    int checkResult = ((Double) resultMap.get("check_result")).intValue();

                    // Only check_result 0 removes the local record and reports status 0.
                    if (checkResult == 0) {
                        LogUtils.d(TAG, "verifyPurchase succeed");
                        removePreStorePurchase(purchase);
                        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5000, "verify_succeed", 0, "");
                        if (hasCallback) {
                            orderPayCallback.onOrderPayCallBack(0, "");
                        }
                    } else {
                        // A nonzero result keeps the local record, and the callback message is the
                        // value plus the suffix, for example "3|verify_failed".
                        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5001, "verify_failed", checkResult, "check_result=" + checkResult);
                        if (hasCallback) {
                            orderPayCallback.onOrderPayCallBack(2, checkResult + "|verify_failed");
                        }
                    }
                } else {
                    // A null result map also keeps the local record and is not tracked.
                    if (hasCallback) {
                        orderPayCallback.onOrderPayCallBack(2, "verify_data_is_null");
                    }
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMessage, Map<String, Object> resultMap) {
                // A failed request schedules a retry with the application context, which outlives
                // this Activity.
                CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5002, "verify_failed", errorCode, errorMessage);
                GoogleVerifyHelper googleVerifyHelper = new GoogleVerifyHelper(GameModel.getApplicationContext());
                googleVerifyHelper.scheduleVerify();
                LogUtils.d(TAG, "verifyPurchase failed,code=" + errorCode + ",message:" + errorMessage);
                if (hasCallback) {
                    orderPayCallback.onOrderPayCallBack(2, errorCode + "|verify_failed," + errorMessage);
                }
            }
        });
    }

    /**
     * Consumes the in-app purchase so it can be bought again; the outcome is only tracked and does
     * not change the order callback.
     */
    private void consumePurchase(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6000, "consume_succeed", billingResult.getResponseCode(), "");
                } else {
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6001, "consume_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };
        LogUtils.d(TAG, "consumePurchase,start consume");
        // Uses the same success and failure tracking codes as acknowledgePurchase, told apart by
        // the message text.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Handles only completed purchases that are not yet acknowledged; a purchase that is already
     * acknowledged is neither verified nor reported back.
     */
    private void acknowledgePurchase(final Purchase purchase, boolean hasCallback) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtils.d(TAG, "sub purchase already paid");
            if (!purchase.isAcknowledged()) {
                LogUtils.d(TAG, "sub acknowledged start");
                AcknowledgePurchaseResponseListener ackPurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        LogUtils.d(TAG, "onAcknowledgePurchaseResponse,code=" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6000, "acknowledge_succeed", billingResult.getResponseCode(), "");
                        } else {
                            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6001, "acknowledge_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                };

                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Verification starts right after the acknowledge request is sent, without waiting
                // for its response.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResponseListener);
                verifyPurchase(purchase, hasCallback);
            } else {
                LogUtils.d(TAG, "sub purchase already acknowledged");
            }
        }
    }

    /**
     * Builds the local pending record used for later re-verification; the profile id is stored as
     * the order number and the first product as the product id.
     */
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
        // Price and currency are the current order's values, so a purchase recovered by
        // queryPurchases is stored with the new order's amount.
        pendingPurchase.setPrice(mPrice);
        pendingPurchase.setCurrency(mCurrency);
        new GooglePendingPurchasePreference(mActivity).savePendingPurchase(pendingPurchase);
    }

    /**
     * The record for removal carries only the order id, purchase JSON and signature.
     */
    private void removePreStorePurchase(Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogleOrderId(purchase.getOrderId());
        pendingPurchase.setGoogleData(purchase.getOriginalJson());
        pendingPurchase.setGoogleSign(purchase.getSignature());
        new GooglePendingPurchasePreference(mActivity).removePendingPurchase(pendingPurchase);
    }

    /**
     * Stores the order's price, currency and order number as an AdPurchase.
     */
    private void saveAdPurchase() {
        AdPurchase adPurchase = new AdPurchase();
        adPurchase.setTotalFee(mPrice);
        adPurchase.setCurrency(mCurrency);
        adPurchase.setRechargeOrderNo(mOrderNo);
        new AdPurchasePreference(mActivity).saveAdPurchase(adPurchase);
    }

    /**
     * Identifies the AdPurchase to remove by its order number alone.
     */
    private void removeAdPurchase(String rechargeOrderNo) {
        AdPurchase adPurchase = new AdPurchase();
        adPurchase.setRechargeOrderNo(rechargeOrderNo);
        new AdPurchasePreference(mActivity).removeAdPurchase(adPurchase);
    }

    /**
     * Does nothing if startPay never ran, because the client is created only there.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
