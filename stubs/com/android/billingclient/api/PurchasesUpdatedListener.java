// Stand-in for Play Billing Library 2.x (no Play Store here; the stand-in never sells anything): callback for purchase-flow outcomes.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
