package com.gs.android.base.interfaces;

import android.os.Bundle;

import com.gs.android.base.model.SkuDetailsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of GameSDK calls, registered with init or addCallback.
 */
public interface GSCallback {

    /**
     * The bundle holds uid, username, access_token and login_type.
     */
    void onLoginSuccess(Bundle bundle);

    void onLoginFailure(int code, String message);

    void onGetUserInfoSuccess(Bundle bundle);

    void onGetUserInfoFailure(int code, String message);

    void onSwitchAccount();

    void onPaySuccess(String cpTradeNo, String bsTradeNo);

    void onPayFailure(int code, String message);

    /**
     * platform is 0 for Facebook and 1 for Twitter.
     */
    void onShareSuccess(int platform, String message);

    /**
     * reason is 1 for cancel and 2 for error.
     */
    void onShareFailure(int platform, int reason, String message);

    void onLogout();

    void onAccountInvalid();

    void onQueryExchangeProductsSuccess(List<String> productIds);

    void onQueryExchangeProductsFailure(int code, String message);

    void onReceiveExchangeProductSuccess(String productId, String orderNo, String bsOrderNo);

    void onReceiveExchangeProductFailure(int code, String message);

    void onUserUpgrade(Bundle bundle);

    /**
     * orders is the JSON array of the page, total the number of orders over all pages.
     */
    void onQueryHistoryOrdersSuccess(String orders, String total);

    void onQueryHistoryOrdersFailure(int code, String message);

    void onGameTermsSuccess(boolean accepted);

    void onGameTermsRefuse(int code, String desc);

    void onGameTermsIgnore();

    void queryProductSkuDetailsSuccess(ArrayList<SkuDetailsEntity> skuDetails);

    void queryProductSkuDetailsFail(int code, String message);
}
