/*
 * Tests the SDK's store queries against the PlayStore-backed billing client: redeemable orders,
 * SKU detail lookups and their failures, and reuse of one GoogleSkuHelper for several queries.
 * Each test starts a query and waits with waitForResult until a callback name with the given
 * prefix is recorded. It then compares the recorded "name [args]" string, or reads the raw
 * arguments kept in resultArgs.
 */
package com.gs.android;

import static org.junit.Assert.assertEquals;

import com.gs.android.base.model.SkuDetailsEntity;
import com.gs.android.googlepaylib.GoogleSkuHelper;
import com.gs.android.googlepaylib.QuerySkuDetailListener;
import com.gs.android.pay.GpPayType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GameSdkStoreTest extends SdkTestBase {

    @Test
    public void nothingToExchangeIsReported() {
        GameSDK.getInstance().queryExchangeProducts();
        waitForResult("onQueryExchangeProducts");
        assertEquals("onQueryExchangeProductsFailure [1, No orders to redeem.]", result("onQueryExchangeProducts"));
    }

    @Test
    public void skuDetailsComeFromTheStore() {
        GameSDK.getInstance().queryProductSkuDetails(activity, new ArrayList<>(List.of("com.game.monthcard")), GpPayType.SUBS);
        waitForResult("queryProductSkuDetails");
        // The cast is unchecked because resultArgs keeps the callback's raw argument array, whose
        // first element is the list; 4990000 micros is 4.99 USD.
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

        // result() returns the first match of a prefix, so without clearing, the earlier failure
        // would be compared again. No wait follows the empty-list call, so the test expects that
        // failure to be recorded before the call returns.
        results.clear();
        GameSDK.getInstance().queryProductSkuDetails(activity, new ArrayList<>(), GpPayType.INAPP);
        assertEquals("queryProductSkuDetailsFail [-1, product id List is null or empty]", result("queryProductSkuDetails"));
    }

    @Test
    public void oneSkuHelperAnswersEveryQuery() {
        // The helper is built directly rather than through GameSDK, yet the test expects its
        // outcomes to be recorded like the SDK's.
        GoogleSkuHelper helper = new GoogleSkuHelper(activity);
        helper.queryProductSkuDetails(new ArrayList<>(List.of("com.game.monthcard")), true);
        waitForResult("queryProductSkuDetails");
        // Cleared so that the check below reads the second query's result and not the first.
        results.clear();
        helper.queryProductSkuDetails(new ArrayList<>(List.of("com.game.gem60")), false);
        waitForResult("queryProductSkuDetails");
        assertEquals("queryProductSkuDetailsSuccess", results.get(0).split(" ")[0]);

        List<String> answers = new ArrayList<>();
        helper.querySkuDetail("com.game.gem60", false, answerTo(answers, "gem60"));
        helper.querySkuDetail("com.game.monthcard", true, answerTo(answers, "monthcard"));
        waitFor(() -> answers.size() == 2);
        // The list is compared in order, so the two listeners must be answered in the order they
        // were asked.
        assertEquals(List.of("gem60 990000", "monthcard 4990000"), answers);
    }

    /**
     * A failure is added to the list too, so a failed lookup fails the comparison instead of
     * making waitFor time out.
     */
    private static QuerySkuDetailListener answerTo(List<String> answers, String name) {
        return new QuerySkuDetailListener() {
            @Override
            public void onQuerySkuSuccess(String skuDetail, long priceAmountMicros, String priceCurrencyCode) {
                answers.add(name + " " + priceAmountMicros);
            }

            @Override
            public void onQuerySkuFailed() {
                answers.add(name + " failed");
            }
        };
    }
}
