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
 * Callbacks run on the main looper, except the product look-up, which answers on the calling
 * thread (callers block a worker thread on it).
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
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
            return;
        }
        // No product can be found without the store.
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        synchronized (ownedPurchases) {
            List<Purchase> owned = ownedPurchases.get(skuType);
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK),
                    owned == null ? new ArrayList<>() : new ArrayList<>(owned));
        }
    }

    /** The flow cannot start here: the result is returned and also sent to the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult outcome = new BillingResult(connected
                ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.SERVICE_DISCONNECTED);
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(outcome, null);
            }
        });
        return outcome;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase owned = connected ? findOwned(params.purchaseToken, false) : null;
        if (owned != null) owned.acknowledged = true;
        BillingResult outcome = outcome(owned);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(outcome);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase owned = connected ? findOwned(params.purchaseToken, true) : null;
        BillingResult outcome = outcome(owned);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(outcome, params.purchaseToken);
            }
        });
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

    private BillingResult outcome(Purchase owned) {
        return new BillingResult(!connected ? BillingResponseCode.SERVICE_DISCONNECTED
                : owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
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
            if (context == null || listener == null || !pendingPurchasesEnabled) {
                throw new IllegalArgumentException("A billing client needs a context, a purchases listener and pending purchases enabled");
            }
            return new BillingClient(listener);
        }
    }

    /** OK and SERVICE_DISCONNECTED are codes the app tests; the other outcomes take codes of the stand-in's own. */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 100;
        int ITEM_NOT_OWNED = 101;
    }
}
