/*
 * Receives one result code and error message for an order payment.
 */
package com.gs.android.base.interfaces;

public interface IOrderPayCallback {

    void onOrderPayCallBack(int resultCode, String errorMessage);
}
