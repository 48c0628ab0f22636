package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test-only access to the billing stand-in: what the user owns, and Play's purchase answer. */
public final class PlayStoreForTests {

    /** Owns sku (type "subs" or "inapp") with a signature no licence key can check. */
    public static Purchase own(String type, String sku) throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        synchronized (BillingClient.ownedPurchases) {
            BillingClient.ownedPurchases.computeIfAbsent(type, t -> new ArrayList<>()).add(purchase);
        }
        return purchase;
    }

    public static void clear() {
        synchronized (BillingClient.ownedPurchases) {
            BillingClient.ownedPurchases.clear();
        }
    }

    /** Answers a running purchase flow as Play does when the purchase went through. */
    public static void answerPurchased(PurchasesUpdatedListener listener, Purchase purchase) {
        List<Purchase> purchases = Collections.singletonList(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), purchases);
    }
}
