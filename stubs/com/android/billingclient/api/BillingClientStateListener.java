package com.android.billingclient.api;

/** Stand-in for Play Billing: told when the connection is set up or lost. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
