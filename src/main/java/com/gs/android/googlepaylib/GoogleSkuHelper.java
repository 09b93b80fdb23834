/*
 * Looks up product prices through the Play Billing library along two paths that share one lazily
 * built BillingClient. Each public query starts a connection and sends its product query only
 * after setup answers OK. The single-product path hands the caller's listener a field of the first
 * result read by reflection, plus a price in micros and a currency code. The list path turns every
 * returned result into a SkuDetailsEntity and reports through static GSCallbackHelper callbacks.
 * The list path ends the shared client after any outcome, while the single-product path leaves it
 * open until endConnection is called, and both log events through CollectionApi.gPay.
 */
package com.gs.android.googlepaylib;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.model.SkuDetailsEntity;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The client is built lazily by whichever query needs one, and both query paths share it until it
 * is ended. This class is registered as its purchase listener.
 */
public class GoogleSkuHelper implements PurchasesUpdatedListener {
    /**
     * Used only when a client is built, so it must outlive every query that may still build one.
     */
    private final Context mContext;
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = this.getClass().getSimpleName();

    public GoogleSkuHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Shared by both query paths; null means no client has been built yet or the last one was
     * ended.
     */
    private BillingClient billingClient;
    /**
     * Holds the listener of the latest single-product query; a later call overwrites it.
     */
    private QuerySkuDetailListener querySkuDetailListener;

    public void querySkuDetail(final String productId, final boolean isSubs, QuerySkuDetailListener querySkuDetailListener) {
        // The detail query reads this field when it starts. The connection callbacks below use
        // the parameter, which shadows it, and set the field to it again on setup, so each query
        // answers its own listener.
        this.querySkuDetailListener = querySkuDetailListener;
        // The builder registers this object as the purchase listener and enables pending purchases
        // for one-time products only.
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(mContext)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this).build();
        }
        // A connection is started on every call, even when a client is being reused, and each call
        // gets a new state listener, so the setupFinished flag belongs to this attempt only.
        billingClient.startConnection(new BillingClientStateListener() {
            // Once setup has answered, the query or this failure reports, not a later disconnect.
            private boolean setupFinished;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                setupFinished = true;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    GoogleSkuHelper.this.querySkuDetailListener = querySkuDetailListener;
                    querySkuDetail(productId, isSubs);
                } else {
                    // On a non-OK setup, the caller hears the failure first, then event 1015
                    // carries the library's code and debug message.
                    if (querySkuDetailListener != null) {
                        querySkuDetailListener.onQuerySkuFailed();
                    }
                    // The try block keeps an exception thrown while logging from escaping the
                    // library callback after the caller was already told.
                    try {
                        CollectionApi.gPay(productId, "", "", "", 1015, "billing_connect_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    } catch (Exception ignored) {
                    }
                }
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (!setupFinished && querySkuDetailListener != null) {
                    querySkuDetailListener.onQuerySkuFailed();
                }
                // Event 1016 with -9999 is logged on every disconnect, whether or not setup had
                // already answered.
                try {
                    CollectionApi.gPay(productId, "", "", "", 1016, "billing_connect_failed", -9999, "");
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Overload taking one id; the public method calls it only after setup returned OK, so
     * billingClient is connected here.
     */
    private void querySkuDetail(final String productId, final boolean isSubs) {
        // The listener is copied once, before the async call, so a later public call that replaces
        // the field doesn't redirect this response.
        final QuerySkuDetailListener querySkuDetailListener = this.querySkuDetailListener;
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                .build();
        list.add(product);
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(list);
        billingClient.queryProductDetailsAsync(builder.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> queryProductDetailsList = queryProductDetailsResult.getProductDetailsList();
                LogUtils.d(TAG, "querySkuDetailsAsync,code=" + billingResult.getResponseCode());
                // All three conditions must hold to try for a price; otherwise control drops to
                // the failure report at the end.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && queryProductDetailsList != null
                        && queryProductDetailsList.size() > 0) {
                    // Only the first result is used, matching the single product that was
                    // requested.
                    ProductDetails productDetails = queryProductDetailsList.get(0);
                    if (isSubs) {
                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                        if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
                            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailsList.get(0);
                            if (subscriptionOfferDetails != null) {
                                ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                                // The price comes from the first pricing phase of the first offer,
                                // whatever that phase is. If the offer list is null or empty, or
                                // the phase list is empty, the code falls through to the failure
                                // report.
                                if (!pricingPhases.getPricingPhaseList().isEmpty() && pricingPhases.getPricingPhaseList().get(0) != null) {
                                    // A null listener still reaches the return below, so the query
                                    // counts as a success and nothing is logged.
                                    if (querySkuDetailListener != null) {
                                        // the internal field of ProductDetails is read by reflection
                                        querySkuDetailListener.onQuerySkuSuccess(
                                                ReflectUtils.INSTANCE.getFieldValueByFieldName("zza", productDetails),
                                                pricingPhases.getPricingPhaseList().get(0).getPriceAmountMicros(),
                                                pricingPhases.getPricingPhaseList().get(0).getPriceCurrencyCode()
                                        );
                                    }
                                    // Returning here is what keeps a priced result from also being
                                    // reported as a failure below.
                                    return;
                                }
                            }
                        }
                    } else {
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                        // A null one-time offer, for example when the product holds no one-time
                        // price, falls through to the failure report.
                        if (oneTimePurchaseOfferDetails != null) {
                            if (querySkuDetailListener != null) {
                                querySkuDetailListener.onQuerySkuSuccess(
                                        ReflectUtils.INSTANCE.getFieldValueByFieldName("zza", productDetails),
                                        oneTimePurchaseOfferDetails.getPriceAmountMicros(),
                                        oneTimePurchaseOfferDetails.getPriceCurrencyCode()
                                );
                            }
                            return;
                        }
                    }
                }
                // Non-OK responses and OK responses with no usable price both land here. In the
                // second case event 1017 is logged with code OK.
                if (querySkuDetailListener != null) {
                    querySkuDetailListener.onQuerySkuFailed();
                }
                CollectionApi.gPay(productId, "", "", "", 1017, "querySkuDetail_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Does nothing when no query has built a client yet. An ended client can't connect again, so
     * the next query builds a new one.
     */
    public void endConnection() {
        // The field is cleared only after the client is ended, so the null check in either query
        // sees no client and builds a new one.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * The list path has no listener parameter. Both success and failure go through
     * GSCallbackHelper's static callbacks.
     */
    public void queryProductSkuDetails(ArrayList<String> productIdItems, boolean isSubs) {
        // A null or empty list is refused before any client is built or connected: event 4015 is
        // logged and the caller gets -1.
        if (productIdItems == null || productIdItems.isEmpty()) {
            CollectionApi.gPay("", "", "", "", 4015, "product id List is null or empty", -1, "product id List is null or empty");
            GSCallbackHelper.queryProductSkuDetailsFail(-1, "product id List is null or empty");
            return;
        }
        // Same lazy build as the single-product path, so a client left open by that path is reused
        // here.
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(mContext)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this).build();
        }
        LogUtils.d(TAG, "startConnection");
        billingClient.startConnection(new BillingClientStateListener() {
            // Once setup has answered, the query or this failure reports, not a later disconnect.
            private boolean setupFinished;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                setupFinished = true;
                LogUtils.d(TAG, "Billing Connection finish,code=" + billingResult.getResponseCode());
                // Event 4012 is logged for every setup result, OK or not, with the number of
                // requested ids.
                CollectionApi.gPay("", "", "", "", 4012, "google service connect,size is " + productIdItems.size(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The ArrayList argument selects the list overload below, not the single-id
                    // one.
                    querySkuDetail(productIdItems, isSubs);
                } else {
                    // The connection is closed before the failure callback is sent, and the next
                    // call builds a new client.
                    endConnection();
                    GSCallbackHelper.queryProductSkuDetailsFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "Billing disconnected Connection");
                // The connection is closed first, then the disconnect is reported, and the caller
                // gets -1 unless setup already answered.
                endConnection();
                CollectionApi.gPay("", "", "", "", 4011, "google service disconnect", 4011, "google service disconnect");
                if (!setupFinished) {
                    GSCallbackHelper.queryProductSkuDetailsFail(-1, "billing service disconnected");
                }
            }
        });
    }

    /**
     * Builds one product entry per id, all of the same type; ids are passed through as given,
     * duplicates included. For ids ["a","b"] with isSubs false, the query holds two INAPP entries.
     */
    private void querySkuDetail(ArrayList<String> productIdItems, boolean isSubs) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String productId : productIdItems) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                    .build();
            list.add(product);
        }
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(list);
        // This path also expects a connected client, since the public method calls it only after
        // setup returned OK.
        billingClient.queryProductDetailsAsync(builder.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> queryProductDetailsList = queryProductDetailsResult.getProductDetailsList();
                LogUtils.d(TAG, "onSkuDetailsResponse,code=" + billingResult.getResponseCode());
                LogUtils.d(TAG, "skuDetailsList:" + (queryProductDetailsList != null ? queryProductDetailsList.size() : "skuDetailsList is null"));
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && queryProductDetailsList != null
                        && queryProductDetailsList.size() > 0) {
                    ArrayList<SkuDetailsEntity> skuDetailsEntities = new ArrayList<>();
                    // One entity is made per returned result, so the size of the delivered list
                    // follows the response, not the number of ids requested.
                    for (ProductDetails productDetails : queryProductDetailsList) {
                        SkuDetailsEntity detailsEntity = new SkuDetailsEntity();
                        detailsEntity.setDescription(productDetails.getDescription());
                        detailsEntity.setProductId(productDetails.getProductId());
                        detailsEntity.setProductType(productDetails.getProductType());
                        detailsEntity.setTitle(productDetails.getTitle());
                        detailsEntity.setName(productDetails.getName());
                        // When no offer or pricing phase is present, the entity is still added
                        // with only its text fields set, so price fields can be unset on success.
                        if (isSubs) {
                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                            if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
                                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailsList.get(0);
                                if (subscriptionOfferDetails != null) {
                                    ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                                    // As on the single-product path, the first phase of the first
                                    // offer supplies the formatted price, micros and currency.
                                    if (!pricingPhases.getPricingPhaseList().isEmpty() && pricingPhases.getPricingPhaseList().get(0) != null) {
                                        detailsEntity.setFormattedPrice(pricingPhases.getPricingPhaseList().get(0).getFormattedPrice());
                                        detailsEntity.setPriceAmountMicros(pricingPhases.getPricingPhaseList().get(0).getPriceAmountMicros());
                                        detailsEntity.setPriceCurrencyCode(pricingPhases.getPricingPhaseList().get(0).getPriceCurrencyCode());
                                    }
                                }
                            }
                        } else {
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                            if (oneTimePurchaseOfferDetails != null) {
                                detailsEntity.setFormattedPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                                detailsEntity.setPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                detailsEntity.setPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                            }
                        }
                        skuDetailsEntities.add(detailsEntity);
                    }
                    // The connection ends before the callback, so a caller that queries again from
                    // inside the callback gets a freshly built client.
                    endConnection();
                    CollectionApi.gPay("", "", "", "", 4014, "query_sku_detail_success,size is " + skuDetailsEntities.size(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    // Event 4014 above records the size of the same list that is delivered here.
                    GSCallbackHelper.queryProductSkuDetailsSuccess(skuDetailsEntities);
                } else {
                    // Failure also ends the connection first, so every outcome of the list path
                    // leaves billingClient null.
                    endConnection();
                    CollectionApi.gPay("", "", "", "", 4013, "query_sku_detail_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    // Reaching this branch with OK means the list was null or empty, so that fixed
                    // text becomes the message.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        GSCallbackHelper.queryProductSkuDetailsFail(BillingClient.BillingResponseCode.OK,
                                queryProductDetailsList != null
                                        && queryProductDetailsList.size() > 0 ? billingResult.getDebugMessage() : "sku details list is null or empty");
                    } else {
                        // Any other response code is passed to the caller unchanged, with the
                        // library's debug message.
                        GSCallbackHelper.queryProductSkuDetailsFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    /**
     * Required by PurchasesUpdatedListener, since both builders register this object. The body is
     * empty, so purchase updates from either client are not acted on here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }
}
