/** Stand-in for the shell SDK's product details. */
package com.onesdk.android.google.ext.model;

public class ShellSkuDetailsEntity {
    private final String productId;
    private final String priceCurrencyCode;

    public ShellSkuDetailsEntity(String productId, String priceCurrencyCode) {
        this.productId = productId;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
