package com.gs.android.base.web;

/**
 * What the SDK's own pages ask of their screen through CustomerServiceJSBridge.
 */
public interface SimpleJsBridgeCallBack {

    void recaptchaSuccess(String responseText);

    void recaptchaCancel();

    void onGetSDKInfo();
}
