package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing, which no registry here serves. It answers unpaid: the connection
 * succeeds, the purchase history holds no purchase, a purchase flow does not go through (the
 * product is unavailable) and nothing can be consumed.
 */
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored, unlike Play Billing, which needs it to bind to the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Every listener here is called at once, before the method returns, whereas Play Billing
     * answers later from its service.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
        return BillingResponse.ITEM_UNAVAILABLE;
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<Purchase>());
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
