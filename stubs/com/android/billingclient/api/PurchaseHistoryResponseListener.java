package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing: gets the account's past purchases. */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
