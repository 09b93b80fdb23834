/*
 * Shows a payment cashier page in a WebView and turns its result into SDK pay callbacks. onCreate
 * builds the view and reads the payInfo bundle. If CommonPHelper has stored a currency and pay
 * area and the amount is positive, it prepares a URI-encoded JSON of user, order and app fields
 * and loads the cashier URL from resources. The page talks back through the JS bridge: onGetParams
 * hands it that JSON, onPayResponse delivers the outcome, and startAddOrder and onShowCloseButton
 * adjust the cancel dialog. A failure during setup, or the user's choice in the cancel dialog,
 * hands the same bundle to the native pay activity instead.
 */
package com.gs.android.commonweb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.base.router.launcher.Router;
import com.gs.android.base.BaseWebActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.pay.CommonPayData;
import com.gs.android.base.platform.PlatformConstant;
import com.gs.android.base.trackdata.OperationsTrackDataApi;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.Base64;
import com.gs.android.base.utils.ContextUtils;
import com.gs.android.base.utils.GameExtraInfo;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.PackageUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.web.CustomerServiceJSBridge;
import com.gs.android.base.web.JsBridgeCallBack;
import com.gs.android.base.web.WebCommonProgressDialog;
import com.gs.android.base.widget.CustomWebView;

import com.google.gson.JsonObject;

/**
 * 支付收银台，加载通用链接
 */
public class WebCommonActivity extends BaseWebActivity implements JsBridgeCallBack {
    private String TAG = getClass().getSimpleName();

    private CustomWebView mWebView;
    private ImageView mCloseBtn;
    private WebCommonProgressDialog mLoading;
    /**
     * These stay empty until initData reads the bundle, so failure reports sent before that point
     * carry empty ids.
     */
    private String mOutTradeNo = "";
    private String mProductId = "";
    /**
     * Set by the page through onShowCloseButton; when it is false, back presses and the close
     * button do nothing.
     */
    private boolean canShowCancelDialog = true;
    /**
     * Built in initData and handed to the page when it calls onGetParams. It is still empty if the
     * page asks before initData reached that point.
     */
    private String mPayParams = "";
    /**
     * The payInfo bundle from the intent, kept so invokeNativePy can pass it on to the native pay
     * activity.
     */
    private Bundle bundle;
    /**
     * Passed to the cancel dialog; startAddOrder clears it so the dialog no longer offers the
     * native option.
     */
    private boolean canShowNativeButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_common_main"));
        // Any Throwable from view or data setup, such as a missing view or a failed cast of the
        // bundle's payData, falls back to the native pay route instead of leaving a half-built
        // page.
        try {
            initView();
            initData();
        } catch (Throwable t) {
            invokeNativePy();
        }
    }

    public void initView() {
        mCloseBtn = findViewById(ResourceUtil.getId(this, "gs_id_common_web_close"));
        // The close button and the back key both go through closePyDialog.
        mCloseBtn.setOnClickListener(v -> closePyDialog());

        mWebView = findViewById(ResourceUtil.getId(this, "gs_layout_id_web_view"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        // The bridge object is exposed to page scripts under a name taken from string resources,
        // and its callbacks come back to this activity as JsBridgeCallBack.
        String jsName = getString(ResourceUtil.getStringId(this, "gs_string_js_bridge_name"));
        CustomerServiceJSBridge customerServiceJSBridge = new CustomerServiceJSBridge(this, this);
        mWebView.addJavascriptInterface(customerServiceJSBridge, jsName);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                runOnUiThread(() -> {
                    // The loading dialog is shown only if it exists, is not already showing and
                    // checkActivity accepts this activity.
                    if (ContextUtils.INSTANCE.checkActivity(WebCommonActivity.this)
                            && mLoading != null && !mLoading.isShowing()) {
                        mLoading.show();
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                runOnUiThread(() -> {
                    if (ContextUtils.INSTANCE.checkActivity(WebCommonActivity.this)
                            && mLoading != null && mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    if (view != null) {
                        // This is only reported for tracking; the base implementation still
                        // handles the error.
                        GoogleTrack.trackData("onReceivedError", view.getUrl() != null ? view.getUrl() : "", errorCode, description);
                    }
                } catch (Throwable t) {
                    //ignore
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                try {
                    if (view != null && errorResponse != null) {
                        GoogleTrack.trackData("onReceivedHttpError", view.getUrl() != null ? view.getUrl() : "", errorResponse.getStatusCode(), "");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient implementation cancels the SSL request, so a certificate
                // error stops the load and the error code is then only tracked.
                super.onReceivedSslError(view, handler, error);
                try {
                    if (view != null && error != null) {
                        GoogleTrack.trackData("onReceivedSslError", view.getUrl() != null ? view.getUrl() : "", error.getPrimaryError(), "");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        // Created after the client is set but before any page is loaded, because loading starts in
        // initData.
        mLoading = new WebCommonProgressDialog(this, true);
    }

    public void initData() {
        Intent intent = getIntent();
        // The pay-failed callback and collection event are sent only when the application context
        // exists, but the activity always finishes.
        if (intent == null) {
            if (GameModel.getApplicationContext() != null) {
                onFailure(12, "intent params error");
                CollectionApi.gPay(mProductId, mOutTradeNo, "", "", 12001, "intent_params_error", 12001, "intent_params_error");
            }
            finish();
            return;
        }

        // A launch that carries a data URI is refused: the activity logs it and finishes, but no
        // failure callback is sent.
        if (intent.getData() != null) {
            LogUtils.d(TAG, "from scheme");
            if (GameModel.getApplicationContext() != null) {
                CollectionApi.gPay(mProductId, mOutTradeNo, "", "", 12002, "error_from_scheme", 12002, "error_from_scheme");
            }
            finish();
            return;
        }

        LogUtils.d(TAG, "from normal");
        // The cashier URL comes from a string resource and is loaded only if the checks below
        // pass.
        String url = getString(ResourceUtil.getStringId(this, "gs_string_common_web"));
        bundle = getIntent().getBundleExtra("payInfo");
        if (bundle == null) {
            if (GameModel.getApplicationContext() != null) {
                onFailure(12, "bundle params error");
                CollectionApi.gPay(mProductId, mOutTradeNo, "", "", 12003, "bundle_params_error", 12003, "bundle_params_error");
            }
            finish();
            return;
        }

        // 获取用户信息
        User user = UserModel.getInstance().getUser();
        JsonObject jsonObject = new JsonObject();
        // Without a logged-in user, the mid, uid, username and access_key keys are left out
        // instead of being sent empty.
        if (user != null) {
            jsonObject.addProperty("mid", user.getMid());
            jsonObject.addProperty("uid", user.getUid());
            String uname = user.getuName();
            // The user name and several later text fields are Base64-encoded from their
            // default-charset bytes, and null or empty values become an empty string.
            jsonObject.addProperty("username", TextUtils.isEmpty(uname) ? "" : Base64.encode(uname.getBytes()));
            jsonObject.addProperty("access_key", user.getAccessKey());
        }

        // 获取游戏支付信息
        mOutTradeNo = bundle.getString("out_trade_no");
        mProductId = bundle.getString("product_id");

        // A null payData fails with code 12 and finishes without a collection event, unlike the
        // other exit paths.
        CommonPayData payData = (CommonPayData) bundle.getSerializable("payData");
        if (payData == null) {
            onFailure(12, "pay data is null");
            finish();
            return;
        }

        // Proceeds only when CommonPHelper has stored both a currency and a pay area and the
        // amount is above zero. For example, an amount of 0 or an empty sCurrency goes to the else
        // branch and ends the activity.
        if (!TextUtils.isEmpty(CommonPHelper.sCurrency) && !TextUtils.isEmpty(CommonPHelper.sPayArea) && !(payData.getPayAmount() <= 0)) {
            String roleName = bundle.getString("role_name");
            String extensionInfo = bundle.getString("extension_info");
            jsonObject.addProperty("rolename", TextUtils.isEmpty(roleName) ? "" : Base64.encode(roleName.getBytes()));
            jsonObject.addProperty("extension_info", TextUtils.isEmpty(extensionInfo) ? "" : Base64.encode(extensionInfo.getBytes()));
            jsonObject.addProperty("out_trade_no", mOutTradeNo);
            jsonObject.addProperty("role_id", bundle.getString("role_id"));
            jsonObject.addProperty("product_id", mProductId);
            jsonObject.addProperty("cp_server_id", bundle.getString("cp_server_id"));
            String cpServerName = bundle.getString("cp_server_name");
            jsonObject.addProperty("cp_server_name", TextUtils.isEmpty(cpServerName) ? "" : Base64.encode(cpServerName.getBytes()));
            jsonObject.addProperty("notify_url", bundle.getString("notify_url"));

            jsonObject.addProperty("merchant_id", GameModel.getMerchantId());
            jsonObject.addProperty("server_id", GameModel.getServerId());
            jsonObject.addProperty("sdk_ver", PlatformConstant.getSdkVersion());
            jsonObject.addProperty("lang", GameModel.getLang());
            jsonObject.addProperty("channel_id", GameModel.getChannelId());
            jsonObject.addProperty("game_id", GameModel.getAppId());
            jsonObject.addProperty("timestamp", System.currentTimeMillis());
            jsonObject.addProperty("app_ver", GameModel.getAppVer());
            jsonObject.addProperty("app_key", GameModel.getAppKey());
            String payAppName = PackageUtils.getAppName(this);
            jsonObject.addProperty("app_name", TextUtils.isEmpty(payAppName) ? "" : Base64.encode(payAppName.getBytes()));
            String productName = payData.getProductName();
            jsonObject.addProperty("product_name", TextUtils.isEmpty(productName) ? "" : Base64.encode(productName.getBytes()));
            jsonObject.addProperty("pay_amount", payData.getPayAmount());
            jsonObject.addProperty("pay_currency", CommonPHelper.sCurrency);
            jsonObject.addProperty("pay_area", CommonPHelper.sPayArea);

            jsonObject.addProperty("time_zone", GameModel.getTimeZone());
            jsonObject.addProperty("is_emu", GameExtraInfo.isEmu());
            jsonObject.addProperty("encode_type", "base64");
            // A failure while reading or encoding ad_ext is ignored, and the key is simply left
            // out.
            try {
                if (!TextUtils.isEmpty(GameModel.getAdExt())) {
                    jsonObject.addProperty("ad_ext", Base64.encode(GameModel.getAdExt().getBytes()));
                }
            } catch (Exception e) {
                //ignore
            }
            jsonObject.addProperty("udid", GameModel.getUdid());

            // game_money and money are sent only when they are non-negative. For example, a
            // getMoney() of -1 sends no money key.
            if (payData.getGameMoney() >= 0) {
                jsonObject.addProperty("game_money", payData.getGameMoney());
            }

            if (payData.getMoney() >= 0) {
                jsonObject.addProperty("money", payData.getMoney());
            }

            if (!TextUtils.isEmpty(payData.getOrderSign())) {
                jsonObject.addProperty("order_sign", payData.getOrderSign());
            }

            if (!TextUtils.isEmpty(GameModel.getOneSdkVersion())) {
                jsonObject.addProperty("one-sdk-ver", GameModel.getOneSdkVersion());
            }

            // This value is stored, not sent with the URL; the page fetches it later through
            // onGetParams. Percent-encoding turns the JSON quotes, braces and spaces into escapes
            // before the text is spliced into the javascript: call.
            mPayParams = Uri.encode(jsonObject.toString());
            LogUtils.d(TAG, "url is  " + url);
            mWebView.loadUrl(url);

            String commonWebPayData = Uri.encode(payData.toString());
            // Records that the cashier opened, with the URI-encoded payData text as the detail.
            CollectionApi.gPay(mProductId, mOutTradeNo, "", "", 12000, "open_cashier", 12000, commonWebPayData);
            OperationsTrackDataApi.apiEvent("pay", "start_load", OperationsTrackDataApi.createStringHashMap("out_trade_no", !TextUtils.isEmpty(mOutTradeNo) ? mOutTradeNo : ""));
        } else {
            onFailure(12, "currency or payArea error");
            // The detail joins amount and currency with no separator. For example, an amount of 0
            // with currency USD gives payCount=0USD, and with an empty currency just payCount=0.
            CollectionApi.gPay(mProductId, mOutTradeNo, "", "", 12003, "currency_payArea_params_error", 12003, "payCount=" + payData.getPayAmount() + CommonPHelper.sCurrency);
            finish();
        }
    }

    @Override
    public void invokeNativePy() {
        OperationsTrackDataApi.apiEvent("pay", "invoke_native_py", OperationsTrackDataApi.createStringHashMap("out_trade_no", TextUtils.isEmpty(mOutTradeNo) ? "" : mOutTradeNo));
        if (bundle != null) {
            finish();
            Router.getInstance().build("/pay/GPayActivity").withBundle("payInfo", bundle).navigation();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra("payInfo");
                if (bundle != null) {
                    finish();
                    Router.getInstance().build("/pay/GPayActivity").withBundle("payInfo", bundle).navigation();
                    return;
                }
            }
            onFailure(12, "bundle params error");
            CollectionApi.gPay(mProductId, mOutTradeNo, "", "", 12003, "bundle_params_error", 12003, "bundle_params_error");
            finish();
        }
    }

    @Override
    public void startAddOrder() {
        //调用了addOrder后，后续流程中不再显示原生支付按钮
        canShowNativeButton = false;
    }

    @Override
    public void onAddOrderSuccess(String orderNo) {

    }

    @Override
    public void onBackPressed() {
        closePyDialog();
    }

    private void closePyDialog() {
        // When the page has turned the dialog off, this does nothing, so back presses are
        // swallowed.
        if (canShowCancelDialog) {
            CommonConfirmCancelDialog.Companion.create(this, canShowNativeButton)
                    .setAbortListener(view -> {
                        // Aborting reports a user cancel with code 1, then calls the base
                        // onBackPressed directly, because this class's override would only open
                        // the dialog again.
                        onFailure(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
                        WebCommonActivity.super.onBackPressed();
                        return null;
                    })
                    .setInvokeNativePyListener(view -> {
                        invokeNativePy();
                        return null;
                    })
                    .show();
        }
    }

    @Override
    public void onPayResponse(int code, String msg) {
        LogUtils.d(TAG, "code: " + code + " msg: " + msg);
        // The -15 branch forwards the original payInfo bundle with from_pay set to the
        // second-login screen. Both non-zero branches close this page.
        if (code == 0) {
            // 成功
            onSuccess(msg);
        } else if (code == -15) {
            // 跳转到二次登录
            Router.getInstance().build("/touristLogin/TouristSecondLoginActivity").withBoolean("from_pay", true).withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
            finish();
        } else {
            // 失败
            onFailure(code, msg);
            finish();
        }
    }

    @Override
    public void onGetParams() {
        // The WebView must be used on the UI thread, so the call into the page is posted there. It
        // is skipped if checkActivity rejects this activity or the view was never created.
        runOnUiThread(() -> {
            if (ContextUtils.INSTANCE.checkActivity(WebCommonActivity.this)) {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:onGetParams('" + mPayParams + "')");
                }
            }
        });
    }

    /**
     * A success is recorded as a pay result and a collection event, then passed to
     * GSCallbackHelper with the trade number and result.
     */
    public void onSuccess(String result) {
        TrackDataApi.payResult("101", true, 0, "");
        CollectionApi.gPay(mProductId, mOutTradeNo, result, "", 12004, "pay_success", 12004, "pay_success");
        GSCallbackHelper.onPaySuccess(mOutTradeNo, result);
    }

    /**
     * Callers pass 1 for a user cancel, 12 for setup errors, or the page's own code from
     * onPayResponse. Each failure is tracked, collected and then passed to GSCallbackHelper.
     */
    public void onFailure(int code, String msg) {
        TrackDataApi.payResult("101", false, code, msg);
        CollectionApi.gPay(mProductId, mOutTradeNo, "", "", 12005, "pay_fail", code, msg);
        GSCallbackHelper.onPayFailed(code, msg);
    }

    @Override
    public void onShowCloseButton(boolean canShowCancelDialog) {
        this.canShowCancelDialog = canShowCancelDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isPassiveKill comes from BaseWebActivity. When it is set, a cancel failure with code 1
        // goes only through GSCallbackHelper, without the tracking calls that onFailure makes.
        if (isPassiveKill) {
            GSCallbackHelper.onPayFailed(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
        }
    }

}
