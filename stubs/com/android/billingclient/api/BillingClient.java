// Stand-in for Play Billing Library 2.x (no Play Store here): a client that connects, owns nothing and cannot start a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Answers as a device without a usable Play Store account would: setup succeeds, product look-ups
 * find nothing, nothing is owned, and a purchase flow ends with BILLING_UNAVAILABLE. Callbacks run
 * on the main looper, except the product look-up, which answers on the calling thread (callers
 * block a worker thread on it).
 */
public class BillingClient {

    /**
     * Owned purchases by SKU type. Empty, and only reachable from this package: the app has no way
     * to mark anything as bought. Tests in this package may put purchases here.
     */
    static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;
    private Handler mainHandler;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
            return;
        }
        // No product can be found without the store.
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        }
        if (skuType == null || skuType.isEmpty()) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty"), null);
        }
        synchronized (ownedPurchases) {
            List<Purchase> owned = ownedPurchases.get(skuType);
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""),
                    owned == null ? new ArrayList<>() : new ArrayList<>(owned));
        }
    }

    /** The flow cannot start here: the result is returned and also sent to the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult outcome = connected
                ? result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is unavailable on this device")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, null));
        return outcome;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase owned = connected ? findOwned(params.purchaseToken, false) : null;
        if (owned != null) owned.acknowledged = true;
        BillingResult outcome = !connected ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected")
                : owned != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        post(() -> listener.onAcknowledgePurchaseResponse(outcome));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase owned = connected ? findOwned(params.purchaseToken, true) : null;
        BillingResult outcome = !connected ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected")
                : owned != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        post(() -> listener.onConsumeResponse(outcome, params.purchaseToken));
    }

    private static Purchase findOwned(String token, boolean remove) {
        if (token == null) return null;
        synchronized (ownedPurchases) {
            for (List<Purchase> list : ownedPurchases.values()) {
                for (Iterator<Purchase> it = list.iterator(); it.hasNext(); ) {
                    Purchase p = it.next();
                    if (token.equals(p.getPurchaseToken())) {
                        if (remove) it.remove();
                        return p;
                    }
                }
            }
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private void post(Runnable r) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchasesEnabled) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
