/*
 * Holds the response of the pay info request made in CommonPHelper. Gson maps the pay_area,
 * currency and can_pay JSON keys onto these fields, which keep their empty-string and false
 * defaults when a key is absent.
 */
package com.gs.android.commonweb;

import com.google.gson.annotations.SerializedName;

public class CommonPDataEntity {
    @SerializedName("pay_area")
    private String payArea = "";

    @SerializedName("currency")
    private String currency = "";

    @SerializedName("can_pay")
    private boolean canPay = false;

    public String getPayArea() {
        return payArea;
    }

    public void setPayArea(String payArea) {
        this.payArea = payArea;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isCanPay() {
        return canPay;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }
}
