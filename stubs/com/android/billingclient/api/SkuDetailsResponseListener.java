// Stand-in for Play Billing Library 2.x (no Play Store here; the stand-in never sells anything): callback for product look-ups.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
