/**
 * Stand-in for Google Play Billing: the fake store behind BillingClient (catalog, owned purchases,
 * checkout hook). Not a class of the real library.
 */
package com.android.billingclient.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private static final Function<BillingFlowParams, Purchase> USER_CANCELS = params -> null;

    // Decides the outcome of a billing flow: null means the user cancelled, otherwise the paid purchase.
    public static Function<BillingFlowParams, Purchase> checkout = USER_CANCELS;

    // What the device owns; only test code puts a purchase here (one left over from a past start).
    public static final List<Purchase> owned = new ArrayList<>();
    private static List<JSONObject> catalog;

    private PlayStore() {
    }

    public static void reset() {
        checkout = USER_CANCELS;
        owned.clear();
    }

    // Catalog entries as JSON text, loaded once from catalog.json on the class path.
    static List<String> catalog() {
        if (catalog == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
                JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                List<JSONObject> loaded = new ArrayList<>();
                for (int i = 0; i < entries.length(); i++) {
                    loaded.add(entries.getJSONObject(i));
                }
                catalog = loaded;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read catalog.json", e);
            }
        }
        List<String> texts = new ArrayList<>();
        for (JSONObject entry : catalog) {
            texts.add(entry.toString());
        }
        return texts;
    }

    static String typeOf(String productId) {
        catalog();
        for (JSONObject entry : catalog) {
            if (entry.optString("productId").equals(productId)) {
                return entry.optString("type");
            }
        }
        return null;
    }

    static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    static boolean ownsProduct(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    // Purchases are immutable, so the owned one is replaced by a copy whose JSON says acknowledged.
    static void acknowledge(Purchase purchase) throws JSONException {
        JSONObject json = new JSONObject(purchase.getOriginalJson());
        json.put("acknowledged", true);
        owned.set(owned.indexOf(purchase), new Purchase(json.toString(), purchase.getSignature()));
    }
}
