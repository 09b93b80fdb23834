/*
 * Retries server verification of purchases stored as pending, in up to five passes. scheduleVerify
 * starts a single-thread scheduler whose ticks call start. start reads the pending list from
 * GooglePendingPurchasePreference and sends each entry to the pay host's verify endpoint through
 * verifyPurchase. Replies arrive on network callbacks. Entries the server confirms, or that fail
 * with an out-of-range code, are removed from the store through executorService. Both executors
 * are shut down when the pass limit is reached or the store is empty.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;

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

public class GoogleVerifyHelper {
    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    /**
     * Runs removals from the pending store one at a time, in the order they were submitted, on its
     * own thread. It is shut down together with the scheduler.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Counts the passes that reached start. It is never reset, so a second scheduleVerify call on
     * the same instance shuts everything down at its first tick.
     */
    private int times;
    /**
     * Kept in a field so start can shut it down when the store is empty. It stays null until
     * scheduleVerify runs.
     */
    private ScheduledExecutorService scheduledExecutorService;

    public GoogleVerifyHelper(Context context) {
        this.mContext = context;
    }

    /**
     * First pass runs 5 s after the call, then 60 s after the previous pass ends. Passes 1 to 5
     * call start(); the sixth tick only shuts the executors down. An empty store stops them earlier.
     */
    public void scheduleVerify() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (times >= 5) {
                    scheduledExecutorService.shutdown();
                    executorService.shutdown();
                    return;
                }
                times++;
                LogUtils.d(TAG, "launch GoogleVerifyHelper,times:" + times);
                // Catching here keeps the schedule alive. A ScheduledExecutorService suppresses
                // all later runs of a task whose run throws.
                try {
                    start();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }, 5000, 60 * 1000, TimeUnit.MILLISECONDS);
    }

    private void start() {
        GooglePendingPurchasePreference googlePendingPurchasePreference = new GooglePendingPurchasePreference(
                mContext);
        // A new preference object is built and the list is read again on every pass, so each pass
        // sees whatever the store holds at that moment.
        List<PendingPurchase> pendingPurchase = googlePendingPurchasePreference.getPendingPurchaseList();
        LogUtils.d(TAG, "pendingPurchase size:" + (pendingPurchase == null ? "null" : pendingPurchase.size()));
        // A null list and an empty list both end the schedule. One request is sent per entry
        // without waiting for replies, so a pass can finish before its verifications answer.
        if (pendingPurchase != null && pendingPurchase.size() != 0) {
            for (PendingPurchase purchase : pendingPurchase) {
                LogUtils.d(TAG, "pendingPurchase:" + purchase.getGoogleOrderId());
                verifyPurchase(purchase);
            }
        } else {
            // This is null only when start runs without scheduleVerify having been called, and
            // then nothing is shut down.
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
                executorService.shutdown();
            }
        }
    }

    private void verifyPurchase(final PendingPurchase purchase) {
        LogUtils.d(TAG, "verifyPurchase google_order_id:" + purchase.getGoogleOrderId());
        UserModel userModel = UserModel.getInstance();
        User user = userModel.getUser();
        Map<String, String> params = new HashMap<>();
        // Without a logged-in user the request is still sent, just without access_key.
        if (user != null) {
            params.put("access_key", user.getAccessKey());
        }
        params.put("google_data", Uri.decode(purchase.getGoogleData()));
        params.put("google_sign", purchase.getGoogleSign());
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify", params, false,
                new BasicHttpCallback() {

                    @Override
                    public void onRequestSuccess(Map<String, Object> result) {
                        if (result != null) {
                            try {
                                // check_result must arrive as a Double. Any other type, or a
                                // missing key, throws inside the try, is only printed, and leaves
                                // the entry for the next pass. Example: 0.0 becomes 0 and the
                                // entry is removed.
                                int checkResult = ((Double) result.get("check_result")).intValue();
                                if (checkResult == 0) {
                                    LogUtils.d(TAG, "verifyPurchase succeed");
                                    // Removal is handed to the executor rather than done in the
                                    // callback, so store writes happen on one thread in submission
                                    // order.
                                    executorService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            removePreStorePurchase(purchase);
                                        }
                                    });
                                    //支付校验成功记录
                                    CollectionApi.gPay(purchase.getProductId(), "",
                                            purchase.getBsOrderNo(), purchase.getGoogleOrderId(),
                                            5020,
                                            "verify_retry_succeed", checkResult,
                                            "");
                                } else {
                                    // A nonzero check_result is reported with 5021, and the entry
                                    // stays in the store for the next pass.
                                    CollectionApi.gPay(purchase.getProductId(), "",
                                            purchase.getBsOrderNo(), purchase.getGoogleOrderId(),
                                            5021,
                                            "verify_retry_failed", checkResult,
                                            "check_result:" + checkResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String message, Map<String, Object> extraInfo) {
                        LogUtils.d(TAG, "verifyPurchase,code=" + code + ",message:" + message);
                        CollectionApi.gPay(purchase.getProductId(), "",
                                purchase.getBsOrderNo(), purchase.getGoogleOrderId(),
                                5022,
                                "verify_retry_failed",
                                code, message);
                        // Codes outside 0 to 600 drop the entry for good, while codes in that
                        // range keep it for a retry. Example: 500 keeps it, and -1 or 601 removes
                        // it.
                        if (code < 0 || code > 600) {
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    removePreStorePurchase(purchase);
                                }
                            });
                            return;
                        }

                    }
                });

    }


    /**
     * Builds a fresh preference object on each call. How the stored entry to remove is matched is
     * left to removePendingPurchase.
     */
    private void removePreStorePurchase(PendingPurchase purchase) {
        GooglePendingPurchasePreference googlePendingPurchasePreference = new GooglePendingPurchasePreference(
                mContext);
        googlePendingPurchasePreference.removePendingPurchase(purchase);
    }

}
