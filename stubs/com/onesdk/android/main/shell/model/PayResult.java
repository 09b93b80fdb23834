/** Stand-in for the shell SDK's pay result. */
package com.onesdk.android.main.shell.model;

/**
 * Holds the two given order numbers unchanged.
 */
public class PayResult {
    private final String outTradeNo;
    private final String bsOutTradeNo;

    public PayResult(String outTradeNo, String bsOutTradeNo) {
        this.outTradeNo = outTradeNo;
        this.bsOutTradeNo = bsOutTradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getBsOutTradeNo() {
        return bsOutTradeNo;
    }
}
