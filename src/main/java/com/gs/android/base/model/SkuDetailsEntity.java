/*
 * Mutable bean holding one store product's id, type, texts and price. The setters do no checks, so
 * fields stay null or 0 until set.
 */
package com.gs.android.base.model;

public class SkuDetailsEntity {
    private String productId;
    private String productType;
    private String title;
    private String name;
    private String description;
    private String formattedPrice;
    /**
     * Price in millionths of the currency unit; for example, 1990000 with currency USD is 1.99
     * USD.
     */
    private long priceAmountMicros;
    /**
     * This code gives priceAmountMicros its unit; nothing here keeps it consistent with
     * formattedPrice.
     */
    private String priceCurrencyCode;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
