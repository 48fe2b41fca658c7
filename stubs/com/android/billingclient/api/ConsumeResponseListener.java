package com.android.billingclient.api;

/** Stand-in for Play Billing: told whether a purchase was consumed. */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
