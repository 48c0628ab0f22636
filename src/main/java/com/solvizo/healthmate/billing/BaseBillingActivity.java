/*
 * Base screen for in-app billing. It connects a Play Billing client, fetches product details, runs
 * purchase flows and lists owned purchases, and passes results to subclasses through four abstract
 * callbacks. initialize sets the base layout, opens the connection and reports the setup code to
 * onSetupFinished; subclass layouts go into an inner frame through the overridden setContentView.
 * launchPurchaseFlow stores the pending product and flags, which onPurchasesUpdated reads to
 * choose consume, acknowledge or direct delivery, ending in handlePurchase or an error callback.
 * querySkuDetails blocks on an async query through SkuQueryHelper, and onDestroy closes the
 * connection.
 */
package com.solvizo.healthmate.billing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.base.BaseActivity;
import app.core.text.TextInputUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.purchases.security.PurchaseVerifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This class is registered as the purchase listener through builder.setListener(this), so
 * onPurchasesUpdated below is called back on it.
 */
public abstract class BaseBillingActivity extends BaseActivity implements PurchasesUpdatedListener {
    /**
     * Set by launchPurchaseFlow and cleared on every exit path of onPurchasesUpdated. Only updates
     * that arrive while it is true can reach handlePurchase.
     */
    private boolean purchaseInProgress = false;
    private boolean consumeOnSuccess = false;
    /**
     * The product of the running flow. The consume and acknowledge callbacks match against it
     * again, so it stays set until they finish.
     */
    private SkuDetails pendingPurchase;
    private FrameLayout contentContainer;
    protected com.android.billingclient.api.BillingClient billingClient;
    /**
     * Set true once setup finishes, whatever the response code; nothing in this class sets it back
     * to false.
     */
    protected boolean billingReady = false;
    protected ProgressView progressView;

    public void hideProgress() {
        progressView.hide();
    }

    public void showProgress() {
        progressView.show();
    }

    /**
     * Blocks until the details arrive, since Tasks.await waits for the listener's result.
     * Tasks.await refuses to run on the main thread, and that case lands in the catch. On any
     * exception onQueryError gets -1 and null is returned, so callers must handle null.
     */
    protected List<SkuDetails> querySkuDetails(String skuType, String... productIds) {
        // A null or empty id list fails at once with an exception instead of starting a query.
        if (productIds == null || productIds.length == 0) {
            throw new IllegalStateException("At least one SKU Id should be passed.");
        }
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(Arrays.asList(productIds));
        params.setType(skuType);
        try {
            return SkuQueryHelper.queryDetailsBlocking(billingClient, params.build());
        } catch (Exception e) {
            e.printStackTrace();
            onQueryError(-1);
        }
        return null;
    }

    @Override
    protected void initialize(Bundle savedInstanceState, BaseActivity activity) {
        super.initialize(savedInstanceState, activity);
        // Calls super because this class's setContentView is overridden to fill the inner frame,
        // and that frame does not exist until this base layout is set.
        super.setContentView(R.layout.layout_base_billing);
        setupToolbar(R.id.app_toolbar, -1, true);

        contentContainer = findViewById(R.id.frame_container);
        progressView = findViewById(R.id.progress_view);
        // The progress view stays up until onBillingSetupFinished hides it.
        progressView.show();
        com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(this);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingReady = true;
                progressView.hide();
                onSetupFinished(billingResult.getResponseCode());
            }
        });


    }

    @Override
    public void onPurchasesUpdated(BillingResult _billingResult, List<Purchase> purchases) {
        // 7: the item is already owned
        if (purchaseInProgress && _billingResult.getResponseCode() == 7) {
            progressView.setVisibility(View.GONE);
            purchaseInProgress = false;
            consumeOnSuccess = false;
            pendingPurchase = null;
            // An already-owned result goes to onQueryError, not onPurchaseError, so subclasses can
            // handle it apart from other purchase failures.
            onQueryError(_billingResult.getResponseCode());
            return;
        }
        // Continues only for a flow started here that returns code 0 with a non-empty list. The
        // purchase is matched case-insensitively by getSku() against pendingPurchase.getSku().
        if (purchaseInProgress && _billingResult.getResponseCode() == 0 && purchases != null && purchases.size() > 0) {
            // Cleared at once so a later update cannot enter this branch, while pendingPurchase is
            // kept for the async callbacks below.
            purchaseInProgress = false;
            Purchase targetPurchase = null;
            for (Purchase _purchase : purchases) {
                if (_purchase.getSku().equalsIgnoreCase(pendingPurchase.getSku())) {
                    targetPurchase = _purchase;
                    break;
                }
            }
            // 1: the purchase is in the purchased state
            if (targetPurchase != null && targetPurchase.getPurchaseState() == 1) {
                // A consumable purchase is consumed, a non-consumable not yet acknowledged is
                // acknowledged, and otherwise handlePurchase runs directly.
                if (consumeOnSuccess) {
                    consumeOnSuccess = false;
                    // The consume request carries the purchase's token and payload; its callback
                    // hides progress and reports the outcome.
                    ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                    builder.setPurchaseToken(targetPurchase.getPurchaseToken());
                    builder.setDeveloperPayload(targetPurchase.getDeveloperPayload());
                    ConsumeParams params = builder.build();
                    billingClient.consumeAsync(params, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            progressView.setVisibility(View.GONE);
                            // Success needs code 0 and a non-empty returned token. The purchase is
                            // then found again in the captured list and delivered with canConsume
                            // true.
                            if (billingResult.getResponseCode() == 0 && purchaseToken != null && purchaseToken.length() > 0) {
                                Purchase targetPurchase = null;
                                for (Purchase _purchase : purchases) {
                                    if (_purchase.getSku().equalsIgnoreCase(pendingPurchase.getSku())) {
                                        targetPurchase = _purchase;
                                        break;
                                    }
                                }
                                if (targetPurchase != null) {
                                    handlePurchase(pendingPurchase, targetPurchase, targetPurchase.getPurchaseToken(), true);
                                    pendingPurchase = null;
                                    return;
                                }
                            }

                            // A failed or unmatched consume clears the pending product and reports
                            // the consume result code.
                            pendingPurchase = null;
                            onPurchaseError(billingResult.getResponseCode());
                        }

                    });
                } else if (!targetPurchase.isAcknowledged()) {
                    // Acknowledgement uses the same token and payload. On code 0 the purchase is
                    // delivered with canConsume false; otherwise onPurchaseError gets the
                    // acknowledge code.
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(targetPurchase.getPurchaseToken());
                    builder.setDeveloperPayload(targetPurchase.getDeveloperPayload());
                    AcknowledgePurchaseParams params = builder.build();
                    billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            progressView.setVisibility(View.GONE);
                            if (billingResult.getResponseCode() == 0) {
                                Purchase targetPurchase = null;
                                for (Purchase _purchase : purchases) {
                                    if (_purchase.getSku().equalsIgnoreCase(pendingPurchase.getSku())) {
                                        targetPurchase = _purchase;
                                        break;
                                    }
                                }
                                if (targetPurchase != null) {
                                    handlePurchase(pendingPurchase, targetPurchase, targetPurchase.getPurchaseToken(), false);
                                    pendingPurchase = null;
                                    return;
                                }
                            }
                            pendingPurchase = null;
                            onPurchaseError(billingResult.getResponseCode());
                        }
                    });
                } else {
                    progressView.setVisibility(View.GONE);
                    // An already acknowledged purchase is delivered at once, with no further
                    // billing call.
                    handlePurchase(pendingPurchase, targetPurchase, targetPurchase.getPurchaseToken(), false);
                    pendingPurchase = null;
                }
                return;
            }
        }
        // Reached for any update outside a flow, a non-zero code other than 7 during a flow, a
        // null or empty list, no SKU match, or a purchase state other than 1. For example, a code
        // 0 update whose purchase is not yet in state 1 ends here as onPurchaseError(0).
        purchaseInProgress = false;
        consumeOnSuccess = false;
        pendingPurchase = null;
        progressView.hide();
        onPurchaseError(_billingResult.getResponseCode());
    }

    public abstract void handlePurchase(SkuDetails _skuDetails, Purchase purchase, String token, boolean canConsume);

    public abstract void onSetupFinished(int response);

    public abstract void onQueryError(int response);

    public abstract void onPurchaseError(int response);

    /**
     * When _subsSkuDetails is given, its getSku() is also passed to the builder. The consumable
     * flag decides which follow-up call runs in onPurchasesUpdated.
     */
    protected void launchPurchaseFlow(SkuDetails _skuDetails, SkuDetails _subsSkuDetails, boolean consumable) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(_skuDetails);
        if (_subsSkuDetails != null) {
            builder.setOldSku(_subsSkuDetails.getSku());
        }
        // The pending state is recorded right after the flow is launched, and only
        // onPurchasesUpdated clears it.
        billingClient.launchBillingFlow(getActivity(), builder.build());
        progressView.show();
        pendingPurchase = _skuDetails;
        purchaseInProgress = true;
        consumeOnSuccess = consumable;
    }

    /**
     * Rejects a null purchase, an empty order id, a null SKU or a blank purchase token. The
     * signature is checked only when signatureB64 is non-null.
     */
    protected boolean isPurchasable(Purchase purchase, String signatureB64) {
        if (purchase == null) return false;
        if (purchase.getOrderId() == null || purchase.getOrderId().length() == 0
                || purchase.getSku() == null) {
            return false;
        }
        if (TextInputUtils.isBlank(purchase.getPurchaseToken())) {
            return false;
        }

        if (signatureB64 != null) {
            // When PurchaseVerifier.verify, given signatureB64, the original JSON and the purchase
            // signature, returns false, the purchase is rejected.
            if (!PurchaseVerifier.verify(signatureB64, purchase.getOriginalJson(), purchase.getSignature())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Queries subscriptions, then in-app purchases, and keeps those that isPurchasable accepts,
     * with subscriptions first. A null list is skipped, so the result is never null but may be
     * empty.
     */
    protected ArrayList<Purchase> getOwnedProducts(String signatureB64) {
        ArrayList<Purchase> subscriptionsPurchased
                = (ArrayList<Purchase>) billingClient.queryPurchases("subs").getPurchasesList();
        ArrayList<Purchase> inAppPurchases
                = (ArrayList<Purchase>) billingClient.queryPurchases("inapp").getPurchasesList();
        ArrayList<Purchase> targetPurchase = new ArrayList<Purchase>();
        if (subscriptionsPurchased != null)
            for (Purchase existingPurchase : subscriptionsPurchased) {
                if (isPurchasable(existingPurchase, signatureB64)) {
                    targetPurchase.add(existingPurchase);
                }
            }
        if (inAppPurchases != null)
            for (Purchase existingPurchase : inAppPurchases) {
                if (isPurchasable(existingPurchase, signatureB64)) {
                    targetPurchase.add(existingPurchase);
                }
            }
        return targetPurchase;
    }

    /**
     * Turns the callback-based querySkuDetailsAsync into a Task so that queryDetailsBlocking can
     * wait on it with Tasks.await.
     */
    public static class SkuQueryHelper {
        private com.android.billingclient.api.BillingClient billingClient;
        private SkuDetailsParams queryParams;

        SkuQueryHelper(com.android.billingclient.api.BillingClient billingClient, SkuDetailsParams queryParams) {
            this.billingClient = billingClient;
            this.queryParams = queryParams;
        }

        static List<SkuDetails> queryDetailsBlocking(
                com.android.billingclient.api.BillingClient billingClient, SkuDetailsParams queryParams) throws InterruptedException, ExecutionException {
            return Tasks.await(new SkuQueryHelper(billingClient, queryParams).queryDetailsAsync());
        }

        public Task<List<SkuDetails>> queryDetailsAsync() {
            final TaskCompletionSource<List<SkuDetails>> source = new TaskCompletionSource<>();
            billingClient.querySkuDetailsAsync(queryParams, new SkuDetailsResponseListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                    // The result is set whatever the response code, so a failed query completes
                    // with whatever list the library passed, which may be null.
                    source.setResult(skuDetailsList);
                }
            });
            return source.getTask();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Ends the client only when it is ready. Exceptions are logged so super.onDestroy
            // still runs.
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Replaces the frame's children, so each call swaps in the given layout. contentContainer
        // is assigned only in initialize, so a call before it fails.
        contentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentContainer);
    }

}
