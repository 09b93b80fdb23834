/*
 * Receives a recaptcha outcome: a ticket on success, or a bare failure.
 */
package com.gs.android.base.recaptcha;

public interface RecaptchaResultCallBack {

    void onSuccess(String ticket);

    void onFail();
}
