package com.android.billingclient.api;

/** Stand-in for Play Billing: one bought product. */
public class Purchase {
    private final String sku;
    private final String purchaseToken;

    /**
     * Play Billing's Purchase instead parses a JSON receipt and signature.
     */
    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
