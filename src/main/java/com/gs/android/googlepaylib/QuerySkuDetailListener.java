package com.gs.android.googlepaylib;

public interface QuerySkuDetailListener {

    /**
     * skuDetail is the product's JSON as the store gave it.
     */
    void onQuerySkuSuccess(String skuDetail, long priceAmountMicros, String priceCurrencyCode);

    void onQuerySkuFailed();
}
