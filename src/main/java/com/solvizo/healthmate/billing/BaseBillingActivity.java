package com.solvizo.healthmate.billing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.base.BaseActivity;
import app.core.text.TextInputUtils;
import app.tasks.Completion;
import app.tasks.CompletionSource;
import app.tasks.Completions;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.purchases.security.PurchaseVerifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This class is registered as the purchase listener through builder.a(this), so a(h, List) below
 * is called back on it.
 */
public abstract class BaseBillingActivity extends BaseActivity implements n {
    /**
     * Set only by launchPurchaseFlow. A purchase callback that arrives while this is false always
     * ends in onPurchaseError.
     */
    private boolean purchaseInProgress = false;
    private boolean consumeOnSuccess = false;
    private o pendingPurchase;
    private FrameLayout contentContainer;
    protected com.android.billingclient.api.d_2 billingClient;
    protected boolean billingReady = false;
    protected ProgressView progressView;

    public void loadBannerAd() {
        progressView.hide();
    }

    public void showProgress() {
        progressView.show();
    }

    /**
     * Throws when no ids are given. Blocks the calling thread until the query callback arrives.
     * Returns null after calling onQueryError(-1) if the query throws.
     */
    protected List<o> querySkuDetails(String skuType, String... productIds) {
        if (productIds == null || productIds.length == 0) {
            throw new IllegalStateException("At least one SKU Id should be passed.");
        }
        ArrayList<o> skuDetailsList = new ArrayList<>();
        p.b_2 params = p.c();
        params.a(Arrays.asList(productIds));
        params.a(skuType);
        try {
            return SkuQueryHelper.queryDetailsBlocking(billingClient, params.a());
        } catch (Exception e) {
            e.printStackTrace();
            onQueryError(-1);
        }
        return null;
    }

    @Override
    protected void initialize(Bundle savedInstanceState, BaseActivity activity) {
        super.initialize(savedInstanceState, activity);
        // Must call super: the override below inflates into contentContainer, which is still null
        // at this point.
        super.setContentView(R.layout.layout_base_billing);
        setupToolbar(R.id.app_toolbar, -1, true);

        contentContainer = findViewById(R.id.frame_container);
        progressView = findViewById(R.id.progress_view);
        // The progress view stays visible until the setup callback hides it.
        progressView.show();
        com.android.billingclient.api.d_2.b_2 builder = com.android.billingclient.api.d_2.a(this);
        builder.a(this);
        builder.b();
        billingClient = builder.a();
        billingClient.a(new f_2() {
            @Override
            public void a() {
            }

            @Override
            public void a(h billingResult) {
                // Marked ready whatever the result code is. Subclasses receive the code through
                // onSetupFinished.
                billingReady = true;
                progressView.hide();
                onSetupFinished(billingResult.a());
            }
        });


    }

    @Override
    public void a(h _billingResult, List<l> purchases) {
        // 7: the item is already owned
        if (purchaseInProgress && _billingResult.a() == 7) {
            progressView.setVisibility(View.GONE);
            purchaseInProgress = false;
            consumeOnSuccess = false;
            pendingPurchase = null;
            onQueryError(_billingResult.a());
            return;
        }
        // Continues only for a flow started here that returns code 0 with a non-empty list. The
        // purchase is matched case-insensitively by g() against pendingPurchase.c().
        if (purchaseInProgress && _billingResult.a() == 0 && purchases != null && purchases.size() > 0) {
            purchaseInProgress = false;
            l targetPurchase = null;
            for (l _purchase : purchases) {
                if (_purchase.g().equalsIgnoreCase(pendingPurchase.c())) {
                    targetPurchase = _purchase;
                    break;
                }
            }
            // 1: the purchase is in the purchased state
            if (targetPurchase != null && targetPurchase.d() == 1) {
                // A consumable purchase goes through the j/k call. A non-consumable with h() false
                // goes through the a_2/b_2 call. Otherwise handlePurchase runs directly.
                if (consumeOnSuccess) {
                    consumeOnSuccess = false;
                    j.b_2 builder = j.c();
                    builder.b(targetPurchase.e());
                    builder.a(targetPurchase.a());
                    j params = builder.a();
                    billingClient.a(params, new k() {
                        @Override
                        public void a(h billingResult, String purchaseToken) {
                            progressView.setVisibility(View.GONE);
                            if (billingResult.a() == 0 && purchaseToken != null && purchaseToken.length() > 0) {
                                // The purchase is matched again inside the callback, from the list
                                // captured when the flow returned.
                                l targetPurchase = null;
                                for (l _purchase : purchases) {
                                    if (_purchase.g().equalsIgnoreCase(pendingPurchase.c())) {
                                        targetPurchase = _purchase;
                                        break;
                                    }
                                }
                                if (targetPurchase != null) {
                                    // canConsume is true only here, after the consume call
                                    // succeeds with a non-empty token.
                                    handlePurchase(pendingPurchase, targetPurchase, targetPurchase.e(), true);
                                    pendingPurchase = null;
                                    return;
                                }
                            }

                            pendingPurchase = null;
                            onPurchaseError(billingResult.a());
                        }

                    });
                } else if (!targetPurchase.h()) {
                    a_2.b_2 builder = a_2.c();
                    builder.b(targetPurchase.e());
                    builder.a(targetPurchase.a());
                    a_2 params = builder.a();
                    billingClient.a(params, new b_2() {
                        @Override
                        public void a(h billingResult) {
                            progressView.setVisibility(View.GONE);
                            if (billingResult.a() == 0) {
                                l targetPurchase = null;
                                for (l _purchase : purchases) {
                                    if (_purchase.g().equalsIgnoreCase(pendingPurchase.c())) {
                                        targetPurchase = _purchase;
                                        break;
                                    }
                                }
                                if (targetPurchase != null) {
                                    handlePurchase(pendingPurchase, targetPurchase, targetPurchase.e(), false);
                                    pendingPurchase = null;
                                    return;
                                }
                            }
                            pendingPurchase = null;
                            onPurchaseError(billingResult.a());
                        }
                    });
                } else {
                    progressView.setVisibility(View.GONE);
                    handlePurchase(pendingPurchase, targetPurchase, targetPurchase.e(), false);
                    pendingPurchase = null;
                }
                // Returns so the shared failure path below is skipped. The async callbacks report
                // their own outcome.
                return;
            }
        }
        // Reached for any other result code, a missing match, or a purchase not in state 1. All
        // flow state is reset before the error is reported.
        purchaseInProgress = false;
        consumeOnSuccess = false;
        pendingPurchase = null;
        progressView.hide();
        onPurchaseError(_billingResult.a());
    }

    public abstract void handlePurchase(o _skuDetails, l purchase, String token, boolean canConsume);

    public abstract void onSetupFinished(int response);

    public abstract void onQueryError(int response);

    public abstract void onPurchaseError(int response);

    /**
     * When _subsSkuDetails is given, its c() is also passed to the builder. The consumable flag
     * decides which follow-up call runs in a(h, List).
     */
    protected void launchPurchaseFlow(o _skuDetails, o _subsSkuDetails, boolean consumable) {
        g_2.b_2 builder = g_2.j();
        builder.a(_skuDetails);
        if (_subsSkuDetails != null) {
            builder.a(_subsSkuDetails.c());
        }
        billingClient.a(getActivity(), builder.a());
        progressView.show();
        pendingPurchase = _skuDetails;
        purchaseInProgress = true;
        consumeOnSuccess = consumable;
    }

    /**
     * Rejects a null purchase, an empty b(), a null g() or a blank e(). The signature is checked
     * only when signatureB64 is non-null.
     */
    protected boolean isPurchasable(l purchase, String signatureB64) {
        if (purchase == null) return false;
        if (purchase.b() == null || purchase.b().length() == 0
                || purchase.g() == null) {
            return false;
        }
        if (TextInputUtils.isBlank(purchase.e())) {
            return false;
        }

        if (signatureB64 != null) {
            if (!PurchaseVerifier.verify(signatureB64, purchase.c(), purchase.f())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Subscription purchases come first, then in-app ones. Null lists are skipped and each entry
     * must pass isPurchasable.
     */
    protected ArrayList<l> getOwnedProducts(String signatureB64) {
        ArrayList<l> subscriptionsPurchased
                = (ArrayList<l>) billingClient.a("subs").a();
        ArrayList<l> inAppPurchases
                = (ArrayList<l>) billingClient.a("inapp").a();
        ArrayList<l> targetPurchase = new ArrayList<l>();
        if (subscriptionsPurchased != null)
            for (l existingPurchase : subscriptionsPurchased) {
                if (isPurchasable(existingPurchase, signatureB64)) {
                    targetPurchase.add(existingPurchase);
                }
            }
        if (inAppPurchases != null)
            for (l existingPurchase : inAppPurchases) {
                if (isPurchasable(existingPurchase, signatureB64)) {
                    targetPurchase.add(existingPurchase);
                }
            }
        return targetPurchase;
    }

    public static class SkuQueryHelper {
        private com.android.billingclient.api.d_2 billingClient;
        private p queryParams;

        SkuQueryHelper(com.android.billingclient.api.d_2 billingClient, p queryParams) {
            this.billingClient = billingClient;
            this.queryParams = queryParams;
        }

        static List<o> queryDetailsBlocking(
                com.android.billingclient.api.d_2 billingClient, p queryParams) throws InterruptedException, ExecutionException {
            return Completions.await(new SkuQueryHelper(billingClient, queryParams).queryDetailsAsync());
        }

        public Completion<List<o>> queryDetailsAsync() {
            final CompletionSource<List<o>> source = new CompletionSource<>();
            billingClient.a(queryParams, new q() {
                @SuppressLint("SetTextI18n")
                @Override
                public void a(h result, List<o> skuDetailsList) {
                    // The result code is not checked; whatever list arrives becomes the result.
                    source.setResult(skuDetailsList);
                }
            });
            return source.getCompletion();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Ends the client only when b() is true. Exceptions are logged so super.onDestroy
            // still runs.
            if (billingClient != null && billingClient.b()) {
                billingClient.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts are placed inside frame_container, replacing its earlier content.
        // initialize must have run first.
        contentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentContainer);
    }

}
