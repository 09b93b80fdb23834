/*
 * Keeps the whole pending list as one JSON array under the key "list". Every change reads the
 * list, edits it and writes it back. The public methods are synchronized, so two changes on one
 * instance cannot interleave and lose each other's edits.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases waiting for verification, kept across starts, one per Google order id.
 */
public class GooglePendingPurchasePreference {
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    public GooglePendingPurchasePreference(Context context) {
        preferences = context.getSharedPreferences("gs_pending_purchases", Context.MODE_PRIVATE);
    }

    public synchronized List<PendingPurchase> getPendingPurchaseList() {
        String json = preferences.getString("list", "");
        // Absent or empty text gives a fresh empty list, so callers can add to the result
        // directly.
        List<PendingPurchase> list = TextUtils.isEmpty(json) ? null
                : GSON.fromJson(json, new TypeToken<List<PendingPurchase>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public synchronized void savePendingPurchase(PendingPurchase purchase) {
        // Removing entries with the same Google order id first makes this an upsert. Saving id A
        // twice leaves one entry, the newer one, at the end of the list.
        List<PendingPurchase> list = without(purchase);
        list.add(purchase);
        save(list);
    }

    public synchronized void removePendingPurchase(PendingPurchase purchase) {
        save(without(purchase));
    }

    private List<PendingPurchase> without(PendingPurchase purchase) {
        List<PendingPurchase> list = getPendingPurchaseList();
        // TextUtils.equals treats two null ids as equal, so purchases with null ids replace each
        // other.
        list.removeIf(kept -> TextUtils.equals(kept.getGoogleOrderId(), purchase.getGoogleOrderId()));
        return list;
    }

    private void save(List<PendingPurchase> list) {
        // commit writes synchronously, so the list is on disk when the calling method returns.
        preferences.edit().putString("list", GSON.toJson(list)).commit();
    }
}
