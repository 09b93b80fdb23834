/*
 * Builds flat key/value events for payment steps and simple action logs, writes a debug line for
 * each, and hands them to TrackDataApi.send under a name starting with collect_. gPay and mPay
 * share payRecord and differ only in the type word that goes into the event name.
 */
package com.gs.android.base.collection;

import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay and log records for the collection backend, sent through the tracking host.
 */
public class CollectionApi {

    public static void gPay(String productId, String outTradeNo, String bsOrderNo, String googleOrderId, int step, String stepName, int code, String message) {
        payRecord("google_pay", productId, outTradeNo, bsOrderNo, googleOrderId, step, stepName, code, message);
    }

    /**
     * mPay records with type pay, so its event is named collect_pay, while gPay's event is
     * collect_google_pay.
     */
    public static void mPay(String productId, String outTradeNo, String bsOrderNo, String googleOrderId, int step, String stepName, int code, String message) {
        payRecord("pay", productId, outTradeNo, bsOrderNo, googleOrderId, step, stepName, code, message);
    }

    public static void simpleLogWithAction(String action, boolean success, int code, String message) {
        LogUtils.d("CollectionApi", action + " " + success + " " + code + " " + message);
        Map<String, Object> event = new HashMap<>();
        event.put("action", action);
        event.put("success", success);
        event.put("code", code);
        event.put("message", message);
        TrackDataApi.send("collect_log", event);
    }

    private static void payRecord(String type, String productId, String outTradeNo, String bsOrderNo, String googleOrderId, int step, String stepName, int code, String message) {
        LogUtils.d("CollectionApi", type + " " + step + " " + stepName + " " + code + " " + message);
        // A HashMap accepts null values, so a null order number or message is passed on as a null
        // entry rather than dropped.
        Map<String, Object> event = new HashMap<>();
        event.put("product_id", productId);
        event.put("out_trade_no", outTradeNo);
        event.put("bs_order_no", bsOrderNo);
        event.put("google_order_id", googleOrderId);
        event.put("step", step);
        event.put("step_name", stepName);
        event.put("code", code);
        event.put("message", message);
        // For example, type google_pay with step 2 gives the event name collect_google_pay
        // carrying step 2 and its step name.
        TrackDataApi.send("collect_" + type, event);
    }
}
