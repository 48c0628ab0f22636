// Stand-in for Play Billing Library 2.x (no Play Store here; the stand-in never sells anything): callback for acknowledging a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
