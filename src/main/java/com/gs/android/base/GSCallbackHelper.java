/*
 * Keeps one process-wide list of GSCallback listeners and fans every SDK result out to them.
 * setCallback empties the list and registers one listener, while addCallback appends more,
 * skipping null and any listener already in the list by equals. Each result method wraps its
 * arguments in a lambda and hands it to notifyAll. notifyAll calls that listener method on every
 * registered callback in registration order, on whatever thread called the helper.
 */
package com.gs.android.base;

import android.os.Bundle;

import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.SkuDetailsEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands each SDK result to the callback given to init and to those added later.
 */
public class GSCallbackHelper {
    /**
     * A copy-on-write list lets notifyAll iterate over a snapshot. Adding a callback while results
     * are being delivered, even from inside a callback, therefore cannot throw
     * ConcurrentModificationException, and the added callback only sees later events.
     */
    private static final List<GSCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Replaces every callback with the one init was given.
     */
    public static void setCallback(GSCallback callback) {
        // Because the list is cleared first and addCallback ignores null, passing null here leaves
        // no callback at all.
        callbacks.clear();
        addCallback(callback);
    }

    public static void addCallback(GSCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    private static void notifyAll(Consumer<GSCallback> event) {
        // If one callback throws, the exception leaves this loop, so callbacks registered after it
        // do not get that event.
        for (GSCallback callback : callbacks) {
            event.accept(callback);
        }
    }

    public static void onLoginSuccess(Bundle bundle) {
        notifyAll(c -> c.onLoginSuccess(bundle));
    }

    public static void onLoginFailure(int code, String message) {
        notifyAll(c -> c.onLoginFailure(code, message));
    }

    public static void onGetUserInfoSuccess(Bundle bundle) {
        notifyAll(c -> c.onGetUserInfoSuccess(bundle));
    }

    public static void onGetUserInfoFailure(int code, String message) {
        notifyAll(c -> c.onGetUserInfoFailure(code, message));
    }

    public static void onSwitchAccount() {
        notifyAll(GSCallback::onSwitchAccount);
    }

    public static void onLogout() {
        notifyAll(GSCallback::onLogout);
    }

    public static void onPaySuccess(String cpTradeNo, String bsTradeNo) {
        notifyAll(c -> c.onPaySuccess(cpTradeNo, bsTradeNo));
    }

    /**
     * These helper names end in Failed, here and for sharing, but they call the interface's
     * onPayFailure and onShareFailure.
     */
    public static void onPayFailed(int code, String message) {
        notifyAll(c -> c.onPayFailure(code, message));
    }

    public static void onShareSuccess(int platform, String message) {
        notifyAll(c -> c.onShareSuccess(platform, message));
    }

    public static void onShareFailed(int platform, int reason, String message) {
        notifyAll(c -> c.onShareFailure(platform, reason, message));
    }

    public static void onQueryExchangeProductsSuccess(List<String> productIds) {
        notifyAll(c -> c.onQueryExchangeProductsSuccess(productIds));
    }

    public static void onQueryExchangeProductsFailure(int code, String message) {
        notifyAll(c -> c.onQueryExchangeProductsFailure(code, message));
    }

    public static void onReceiveExchangeProductSuccess(String productId, String orderNo, String bsOrderNo) {
        notifyAll(c -> c.onReceiveExchangeProductSuccess(productId, orderNo, bsOrderNo));
    }

    public static void onReceiveExchangeProductFailure(int code, String message) {
        notifyAll(c -> c.onReceiveExchangeProductFailure(code, message));
    }

    public static void onQueryHistoryOrdersSuccess(String orders, String total) {
        notifyAll(c -> c.onQueryHistoryOrdersSuccess(orders, total));
    }

    public static void onQueryHistoryOrdersFailure(int code, String message) {
        notifyAll(c -> c.onQueryHistoryOrdersFailure(code, message));
    }

    public static void onGameTermsSuccess(boolean accepted) {
        notifyAll(c -> c.onGameTermsSuccess(accepted));
    }

    public static void onGameTermsRefuse(int code, String desc) {
        notifyAll(c -> c.onGameTermsRefuse(code, desc));
    }

    public static void onGameTermsIgnore() {
        notifyAll(GSCallback::onGameTermsIgnore);
    }

    public static void queryProductSkuDetailsSuccess(ArrayList<SkuDetailsEntity> skuDetails) {
        notifyAll(c -> c.queryProductSkuDetailsSuccess(skuDetails));
    }

    public static void queryProductSkuDetailsFail(int code, String message) {
        notifyAll(c -> c.queryProductSkuDetailsFail(code, message));
    }
}
