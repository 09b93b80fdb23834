package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.gs.android.base.model.SkuDetailsEntity;
import com.gs.android.pay.GpPayType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GameSdkStoreTest extends SdkTestBase {

    /** A product bought outside the game, as a promo code redemption: no account of ours on it. */
    private static void ownRedeemedCode(String orderId, String productId, String token) throws Exception {
        PlayStore.owned.add(new Purchase("{\"orderId\":\"" + orderId + "\",\"productIds\":[\"" + productId + "\"],"
                + "\"purchaseToken\":\"" + token + "\",\"purchaseState\":1}", "sig-" + token));
    }

    @Test
    public void unredeemedCodesAreOfferedForExchange() throws Exception {
        ownRedeemedCode("GPA.20", "com.game.gem300", "t20");
        GameSDK.getInstance().queryExchangeProducts();
        waitForResult("onQueryExchangeProducts");
        assertEquals("onQueryExchangeProductsSuccess [[com.game.gem300]]", result("onQueryExchangeProducts"));
    }

    @Test
    public void nothingToExchangeIsReported() {
        GameSDK.getInstance().queryExchangeProducts();
        waitForResult("onQueryExchangeProducts");
        assertEquals("onQueryExchangeProductsFailure [1, No orders to redeem.]", result("onQueryExchangeProducts"));
    }

    @Test
    public void receivedCodeIsConsumedAndNotReceivedTwice() throws Exception {
        signIn();
        ownRedeemedCode("GPA.21", "com.game.gem60", "t21");
        GameSDK.getInstance().receiveExchangeProduct("r1", "Hero", "s1", "Server 1", "com.game.gem60", "GPA.21");
        waitForResult("onReceiveExchangeProduct");
        assertEquals("onReceiveExchangeProductSuccess [com.game.gem60, GPA.21, BS00000001]", result("onReceiveExchangeProduct"));

        results.clear();
        GameSDK.getInstance().receiveExchangeProduct("r1", "Hero", "s1", "Server 1", "com.game.gem60", "GPA.21");
        waitForResult("onReceiveExchangeProduct");
        assertEquals("onReceiveExchangeProductFailure [1002, already received]", result("onReceiveExchangeProduct"));

        GameSDK.getInstance().queryExchangeProducts();
        waitFor(PlayStore.owned::isEmpty);
        waitForResult("onQueryExchangeProducts");
        assertEquals("onQueryExchangeProductsFailure [1, No orders to redeem.]", result("onQueryExchangeProducts"));
    }

    @Test
    public void historyOrdersArePagedFromTheServer() {
        signIn();
        GameSDK.getInstance().receiveExchangeProduct("r1", "Hero", "s1", "Server 1", "com.game.gem60", "GPA.22");
        waitForResult("onReceiveExchangeProduct");
        GameSDK.getInstance().queryHistoryOrders(1, 1, "");
        waitForResult("onQueryHistoryOrders");
        String orders = (String) resultArgs.get("onQueryHistoryOrdersSuccess")[0];
        assertTrue(orders, orders.contains("\"order_no\":\"BS00000001\"") && orders.contains("com.game.gem60"));
        assertEquals("1", resultArgs.get("onQueryHistoryOrdersSuccess")[1]);

        results.clear();
        GameSDK.getInstance().logout();
        GameSDK.getInstance().queryHistoryOrders(1, 1, "");
        waitForResult("onQueryHistoryOrders");
        assertEquals("onQueryHistoryOrdersFailure [-101, not signed in]", result("onQueryHistoryOrders"));
    }

    @Test
    public void manageSubOpensPlaysSubscriptionPage() {
        GameSDK.getInstance().manageSub(activity, "com.game.monthcard");
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.game.monthcard", intent.getData().getQueryParameter("sku"));
    }

    @Test
    public void skuDetailsComeFromTheStore() {
        GameSDK.getInstance().queryProductSkuDetails(activity, new ArrayList<>(List.of("com.game.monthcard")), GpPayType.SUBS);
        waitForResult("queryProductSkuDetails");
        List<SkuDetailsEntity> found = (List<SkuDetailsEntity>) resultArgs.get("queryProductSkuDetailsSuccess")[0];
        assertEquals(1, found.size());
        assertEquals("USD", found.get(0).getPriceCurrencyCode());
        assertEquals(4990000, found.get(0).getPriceAmountMicros());
    }

    @Test
    public void unknownOrMissingSkusFail() {
        GameSDK.getInstance().queryProductSkuDetails(activity, new ArrayList<>(List.of("com.game.none")), GpPayType.INAPP);
        waitForResult("queryProductSkuDetails");
        assertEquals("queryProductSkuDetailsFail [0, sku details list is null or empty]", result("queryProductSkuDetails"));

        results.clear();
        GameSDK.getInstance().queryProductSkuDetails(activity, new ArrayList<>(), GpPayType.INAPP);
        assertEquals("queryProductSkuDetailsFail [-1, product id List is null or empty]", result("queryProductSkuDetails"));
    }
}
