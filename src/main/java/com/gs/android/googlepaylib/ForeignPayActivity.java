/*
 * Runs one foreign in-app purchase inside an activity. It checks that a user is logged in and
 * matches the uid in the "payInfo" bundle, and that Google Play services are available. It then
 * queries the product's SKU detail, creates an order on the pay server and hands the purchase to
 * GooglePay. Each stage reports to CollectionApi or the tracking APIs, and the failure paths end
 * in onFailure, which reports the result and finishes the activity. The fields mOutTradeNo and
 * mBSOrderNo fill in as the order progresses, and onSuccess reports both.
 */
package com.gs.android.googlepaylib;

import android.os.Bundle;
import android.text.TextUtils;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.bussnessUtils.DialogUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.interfaces.IOrderPayCallback;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.pay.CommonPayData;
import com.gs.android.base.trackdata.OperationsTrackDataApi;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ForeignPayActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Server-side order number, taken from the add.order response; it stays null until that
     * request succeeds, so earlier reports that read it pass null.
     */
    private String mBSOrderNo;
    private String mOutTradeNo;
    /**
     * Logged-in user captured in onCreate; addPayOrder reads its access key and name for the order
     * request.
     */
    private User user;
    private GooglePay googlePay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle payBundle = getIntent().getBundleExtra("payInfo");
        user = UserModel.getInstance().getUser();
        // A missing user or bundle fails at once with code 2 and the generic pay-failed text.
        if (user == null || payBundle == null) {
            onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
            return;
        }
        String uid = payBundle.getString("uid");
        String loginUid = user.getUid();
        // The uid check only runs when the logged-in uid is non-empty; with an empty login uid the
        // purchase goes ahead whatever the bundle holds.
        if(!TextUtils.isEmpty(loginUid) && !TextUtils.equals(loginUid, uid)){
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_sdk_uid_different_error")));
            onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
            return;
        }

        startPay(payBundle);
    }

    private void startPay(final Bundle payBundle) {
        // isGooglePlayServicesAvailable returns a ConnectionResult code, and any non-SUCCESS code
        // is passed on as the failure code to onFailure, here and in the SKU failure callback.
        final int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        boolean availability = errorCode == ConnectionResult.SUCCESS;
        if (!availability) {
            if (payBundle != null) {
                String productId = payBundle.getString("product_id");
                String outTradeNo = payBundle.getString("out_trade_no");
                CollectionApi.gPay(productId, outTradeNo, "", "", 1001, "google_api_not_availability", errorCode, "google_api_not_availability");
            }
            LogUtils.d(TAG, "google_api_not_availability , error code is " + errorCode);

            //show toast and pay failed
            ToastUtils.showToast(mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_not_available")));
            onFailure(errorCode, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
            return;
        }

        // The progress dialog opened here is closed in the add.order request's onFinish.
        DialogUtils.getInstance().createProgress(this);
        //query sku detail
        final String productId = payBundle.getString("product_id");
        final boolean isSubs = payBundle.getBoolean("isSubs");
        final GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(this);
        googleSkuHelper.querySkuDetail(productId, isSubs, new QuerySkuDetailListener() {
            @Override
            public void onQuerySkuSuccess(String skuDetail, long priceAmountMicros, String priceCurrencyCode) {
                // priceAmountMicros is in millionths of the currency unit, so dividing by 10000
                // gives hundredths, rounded: 4990000 micros (4.99) becomes "499".
                String payMoney = String.valueOf(Math.round(priceAmountMicros / 10000.0));
                addPayOrder(payBundle, skuDetail, payMoney, priceCurrencyCode, isSubs);
                // The connection is ended after addPayOrder has started its asynchronous request,
                // since the SKU detail is no longer needed.
                googleSkuHelper.endConnection();
            }

            @Override
            public void onQuerySkuFailed() {
                googleSkuHelper.endConnection();
                // The failure callback is not assumed to run on the main thread, so the toast and
                // finish are posted with runOnUiThread, and nothing is shown once the activity is
                // already finishing.
                if(!isFinishing()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_not_available")));
                            onFailure(errorCode, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
                        }
                    });
                }
            }
        });
    }

    private void addPayOrder(final Bundle payBundle, String skuDetail, String payMoney, String payCurrency, final boolean isSubs) {
        if (user == null) {
            CollectionApi.mPay("" , mOutTradeNo, mBSOrderNo, "", 1001, "add_order_fail", 0, "user_is_null");
            onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_order_failed")));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_key", user.getAccessKey());
        params.put("username", user.getuName());
        params.put("role_id", payBundle.getString("role_id"));
        params.put("rolename", payBundle.getString("role_name"));
        params.put("cp_server_id", payBundle.getString("cp_server_id"));
        params.put("cp_server_name", payBundle.getString("cp_server_name"));
        params.put("product_id", payBundle.getString("product_id"));
        params.put("sku_detail", skuDetail);
        params.put("pay_money", payMoney);
        params.put("pay_currency", payCurrency);
        // mOutTradeNo is stored here so the request callbacks, the purchase step and onSuccess all
        // use the same merchant trade number.
        mOutTradeNo = payBundle.getString("out_trade_no");
        params.put("out_trade_no", mOutTradeNo);
        params.put("notify_url", payBundle.getString("notify_url"));
        params.put("extension_info", payBundle.getString("extension_info"));
        // A fresh trace id is made for each order; it is sent with add.order and passed to
        // GooglePay, so both steps carry the same id.
        final String traceId = UUID.randomUUID().toString();
        params.put("trace_id", traceId);
        // product_type is "1" for a subscription and "0" for a one-time product.
        params.put("product_type", String.valueOf(isSubs ? 1 : 0));
        // payData is optional: negative amounts and an empty order sign are left out, and any
        // exception here, such as a failed cast, is swallowed so the order is still created
        // without these fields.
        try {
            CommonPayData payData = (CommonPayData) payBundle.getSerializable("payData");
            if (payData != null) {
                if (payData.getGameMoney() >= 0) {
                    params.put("game_money", String.valueOf(payData.getGameMoney()));
                }

                if (payData.getMoney() >= 0) {
                    params.put("money", String.valueOf(payData.getMoney()));
                }

                if (!TextUtils.isEmpty(payData.getOrderSign())) {
                    params.put("order_sign", payData.getOrderSign());
                }
            }
        } catch (Exception e) {
            //ignore
        }

        // In these collection reports 1014 marks the order start, 1000 success and 1001 failure.
        CollectionApi.gPay(payBundle.getString("product_id"), mOutTradeNo, mBSOrderNo, "", 1014, "add_order_start", 0, "");
        OperationsTrackDataApi.apiEvent("pay", "create_order", OperationsTrackDataApi.createStringHashMap("out_trade_no", mOutTradeNo));

        NetworkUtil.execute(Host.payHost, "/gapi/client/add.order", params, false, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                if (response != null) {
                    String orderNo = (String) response.get("order_no");
                    mBSOrderNo = orderNo;
                    String productId = (String) response.get("product_id");
                    String currency = (String) response.get("currency");
                    String price = (String) response.get("price");
                    String obfuscatedAccountId = (String) response.get("obfuscated_account_id");
                    String obfuscatedProfileId = (String) response.get("obfuscated_profile_id");
                    LogUtils.d(TAG, "addOrder succeed,order_no:" + orderNo + ",product_id:" + productId);

                    CollectionApi.gPay(productId, mOutTradeNo, mBSOrderNo, "", 1000, "add_order_succeed", 0, "");
                    OperationsTrackDataApi.apiEvent("pay", "create_order_result", OperationsTrackDataApi.createStringHashMap("result", "1", "out_trade_no", mOutTradeNo, "bs_trade_no", mBSOrderNo));
                    // The purchase uses the product id, price and currency returned by the server
                    // rather than the values in the bundle.
                    doGooglePay(productId, isSubs, mOutTradeNo, mBSOrderNo, obfuscatedAccountId, obfuscatedProfileId, price, currency, traceId);
                }
            }

            @Override
            public void onRequestFailed(int code, String msg, Map<String, Object> response) {
                // The failure report reads out_trade_no from the bundle, which matches mOutTradeNo
                // set above.
                CollectionApi.gPay(payBundle.getString("product_id"), payBundle.getString("out_trade_no"), "", "", 1001, "add_order_failed", code, msg);
                OperationsTrackDataApi.apiEvent("pay", "create_order_result", OperationsTrackDataApi.createStringHashMap("result", "0", "out_trade_no", mOutTradeNo, "code", String.valueOf(code), "message", msg));
                // On -15 the original payInfo bundle goes to the tourist login screen with
                // from_pay set, and the activity finishes without calling onFailure, so no failure
                // callback is sent.
                if (code == -15) {
                    // tourist account has to log in again before paying
                    Router.getInstance().build("/touristLogin/TouristSecondLoginActivity").withBoolean("from_pay", true).withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
                    finish();
                } else {
                    onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_order_failed")));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the dialog from startPay is closed on either
                // path.
                DialogUtils.getInstance().closeProgressDialog();
            }
        });
    }

    private void doGooglePay(String productId, boolean isSubs, String outTradeNo, String bsOrderNo, String obfuscatedAccountId, String obfuscatedProfileId, String price, String currency, String traceId) {
        // Kept in a field so onDestroy can end its connection once the activity goes away.
        googlePay = new GooglePay(this);
        googlePay.startPay(productId, isSubs, outTradeNo, bsOrderNo, obfuscatedAccountId, obfuscatedProfileId, price, currency, traceId, new IOrderPayCallback() {
            @Override
            public void onOrderPayCallBack(int resultCode, String errorMessage) {
                // Result codes map as follows: 0 succeeds, 1 is a user cancel, 3 asks the user to
                // try again, and any other code is reported as 2 with the given message, or the
                // generic pay-failed text when that is empty.
                switch (resultCode) {
                    case 1:
                        onFailure(resultCode, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
                        break;

                    case 0:
                        //pay success
                        onSuccess();
                        break;

                    case 3:
                        onFailure(resultCode, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_pay_please_try_again")));
                        break;

                    default:
                        errorMessage = TextUtils.isEmpty(errorMessage) ? mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")) : errorMessage;
                        onFailure(2, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Reports the trade numbers gathered during addPayOrder to the pay callback before closing the
     * activity.
     */
    public void onSuccess() {
        TrackDataApi.payResult("101", true, 0, "");
        GSCallbackHelper.onPaySuccess(mOutTradeNo, mBSOrderNo);
        finish();
    }

    /**
     * Reports the failure to tracking and the pay callback, then finishes; the error paths above
     * call this method rather than finishing on their own.
     */
    public void onFailure(int code, String msg) {
        TrackDataApi.payResult("101", false, code, msg);
        GSCallbackHelper.onPayFailed(code, msg);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the inherited isPassiveKill flag is set, a code-1 cancel is reported to the pay
        // callback as the activity is destroyed.
        if (isPassiveKill) {
            GSCallbackHelper.onPayFailed(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
        }

        // googlePay is still null if the activity ends before an order was created, so the guard
        // avoids calling endConnection on nothing.
        if (googlePay != null) {
            googlePay.endConnection();
        }
    }
}
