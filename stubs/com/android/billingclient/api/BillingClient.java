/** Stand-in for Google Play Billing: the client, backed by the fake store PlayStore. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // As with the real client, one that was ended can't connect again: a new one must be built.
    public void startConnection(BillingClientStateListener listener) {
        if (closed) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Client was closed and can't be reused")));
            return;
        }
        connected = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
        closed = true;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!connected) {
            BillingResult disconnected = disconnected();
            post(() -> listener.onProductDetailsResponse(disconnected, new QueryProductDetailsResult(List.of())));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        try {
            for (String entry : PlayStore.catalog()) {
                ProductDetails details = new ProductDetails(entry);
                for (QueryProductDetailsParams.Product product : params.productList) {
                    if (details.getProductId().equals(product.productId)
                            && details.getProductType().equals(product.productType)) {
                        found.add(details);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad catalog entry", e);
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!connected) {
            BillingResult disconnected = disconnected();
            post(() -> listener.onQueryPurchasesResponse(disconnected, new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned) {
            List<String> products = purchase.getProducts();
            if (!products.isEmpty() && params.productType.equals(PlayStore.typeOf(products.get(0)))) {
                purchases.add(purchase);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    // Returns OK at once; the outcome reaches the PurchasesUpdatedListener through the main Looper.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        if (ProductType.INAPP.equals(details.getProductType()) && PlayStore.ownsProduct(details.getProductId())) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null));
            return result(BillingResponseCode.OK, "");
        }
        // The activity is ignored and no purchase screen opens here; PlayStore.checkout decides
        // the outcome at once, where Play's client shows its own purchase flow.
        Purchase purchase = PlayStore.checkout.apply(params);
        if (purchase == null) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        } else {
            PlayStore.owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>(List.of(purchase));
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken;
        BillingResult outcome;
        if (!connected) {
            outcome = disconnected();
        } else if (PlayStore.owned.remove(PlayStore.findOwned(token))) {
            outcome = result(BillingResponseCode.OK, "");
        } else {
            outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        }
        post(() -> listener.onConsumeResponse(outcome, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = PlayStore.findOwned(params.purchaseToken);
        BillingResult outcome;
        if (!connected) {
            outcome = disconnected();
        } else if (purchase == null) {
            outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        } else {
            try {
                PlayStore.acknowledge(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException("bad purchase JSON", e);
            }
            outcome = result(BillingResponseCode.OK, "");
        }
        post(() -> listener.onAcknowledgePurchaseResponse(outcome));
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        // Pending purchases are accepted and ignored by the stand-in store.
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike Play Billing, building here needs no context, listener or pending-purchase
         * setting, whereas the real builder throws when these are missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
