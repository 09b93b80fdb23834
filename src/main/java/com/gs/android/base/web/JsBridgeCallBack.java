package com.gs.android.base.web;

/**
 * What the cashier page asks of its screen through CustomerServiceJSBridge.
 */
public interface JsBridgeCallBack {

    void onPayResponse(int resultCode, String orderInfo);

    void onAddOrderSuccess(String orderInfo);

    void onShowCloseButton(boolean isShow);

    void onGetParams();

    void invokeNativePy();

    void startAddOrder();
}
