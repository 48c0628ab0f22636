// Stand-in for Play Billing Library 2.x (no Play Store here; the stand-in never sells anything): callback for the connection to the store.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
