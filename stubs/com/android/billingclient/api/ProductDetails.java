/** Stand-in for Google Play Billing: one product of the stand-in store's catalog. */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value comes from one catalog entry, and the constructor throws JSONException when a key is
 * missing; a subscription gets exactly one offer with one pricing phase at the entry's price.
 */
public class ProductDetails {
    // The catalog entry's JSON text; the project reads this field by reflection, keep the name.
    private final String zza;
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    ProductDetails(String json) throws JSONException {
        JSONObject entry = new JSONObject(json);
        zza = json;
        productId = entry.getString("productId");
        productType = entry.getString("type");
        title = entry.getString("title");
        description = entry.getString("description");
        priceAmountMicros = entry.getLong("priceAmountMicros");
        priceCurrencyCode = entry.getString("priceCurrencyCode");
    }

    public String getDescription() {
        return description;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the title here, whereas Play Billing's name leaves out the app name that its title
     * carries.
     */
    public String getName() {
        return title;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        PricingPhase phase = new PricingPhase(priceAmountMicros, priceCurrencyCode);
        return List.of(new SubscriptionOfferDetails(productId + ".offer", new PricingPhases(List.of(phase))));
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        if (!BillingClient.ProductType.INAPP.equals(productType)) {
            return null;
        }
        return new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode);
    }

    // E.g. 990000 USD -> "USD 0.99"; the currency's usual number of decimals is kept.
    static String formatPrice(long micros, String currencyCode) {
        // Gives plain code plus amount, not Play's localized store text; Math.max turns a -1 digit
        // count into whole units, e.g. 120000000 JPY gives "JPY 120".
        int digits = Math.max(0, Currency.getInstance(currencyCode).getDefaultFractionDigits());
        BigDecimal amount = BigDecimal.valueOf(micros).movePointLeft(6).setScale(digits, RoundingMode.HALF_UP);
        return currencyCode + " " + amount.toPlainString();
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formatPrice(priceAmountMicros, priceCurrencyCode);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    // A one-time price reads like a pricing phase.
    public static class OneTimePurchaseOfferDetails extends PricingPhase {
        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            super(priceAmountMicros, priceCurrencyCode);
        }
    }
}
