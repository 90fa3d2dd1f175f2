// Stand-in for Google Play Billing Library (com.android.billingclient.api): told the outcome of a
// billing flow (purchases, or a cancel/error code with a null list).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
