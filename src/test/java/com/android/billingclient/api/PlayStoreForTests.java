package com.android.billingclient.api;

import java.util.ArrayList;

/** Test-only access to the billing stand-in: what the user owns. */
public final class PlayStoreForTests {

    /** Owns sku (type "subs" or "inapp") with a signature no licence key can check. */
    public static Purchase own(String type, String sku) throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":1}", "c2lnbmF0dXJl");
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
}
