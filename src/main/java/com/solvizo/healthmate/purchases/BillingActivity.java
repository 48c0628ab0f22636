/*
 * Lists the subscription and one-time products, launches purchases and restores owned ones,
 * recording entitlement in the preference flags "app_value_1" (premium SKUs) and "common_value_1"
 * (any owned product, including ad removal). The base billing activity drives the flow through
 * callbacks: onSetupFinished starts LoadProductsTask, a list tap calls launchPurchaseFlow, and
 * handlePurchase, onPurchaseError and onQueryError react to the outcome. Both tasks query billing
 * off the UI thread and update the status labels in onPostExecute. The shared loading flag is true
 * while a task or purchase is running, and back presses are refused during that time.
 */
package com.solvizo.healthmate.purchases;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.PurchaseAdapter;
import com.solvizo.healthmate.billing.BaseBillingActivity;

import app.base.App;
import app.core.text.BillingHelper;
import app.dialog.DialogBuilder;
import app.prefs.AppPreferences;
import app.ui.decoration.SpacingDecoration;
import app.core.tips.factory.OverlayTarget;
import common.android.utils.core.views.overlay.HintOverlay;

import java.util.ArrayList;

public class BillingActivity extends BaseBillingActivity {

    private TitleView accountStatus;
    private LabelView adStatus;
    private RecyclerView recyclerView;
    /**
     * Rebuilt by each LoadProductsTask. The click listener indexes it by adapter position, so it
     * must be the same list that was handed to the adapter.
     */
    ArrayList<SkuDetails> products;
    private HintOverlay restoreTip;
    private boolean loading = false;

    PurchaseAdapter.PurchaseClickListener productClickListener = new PurchaseAdapter.PurchaseClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Blocks the back button until handlePurchase or onPurchaseError clears the flag.
            loading = true;
            SkuDetails product = products.get(position);
            launchPurchaseFlow(product, null, false);
        }
    };

    @Override
    public void onInit() {
        super.onInit();
        accountStatus = (TitleView) findViewById(R.id.account_status);
        adStatus = (LabelView) findViewById(R.id.ad_status);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(BillingActivity.this));
        recyclerView.addItemDecoration(new SpacingDecoration(getActivity(), R.dimen.utils_layout_recycler_view_margin));
    }

    @Override
    public void handlePurchase(SkuDetails product, Purchase purchase, String message, boolean type) {
        loading = false;
        // A purchase that fails the license check revokes both entitlement flags before the error
        // dialog is shown.
        if (isPurchasable(purchase, getString(R.string.developer_license)) == false) {
            AppPreferences.putBoolean("app_value_1", false);
            AppPreferences.putBoolean("common_value_1", false);
            App.sendEvent("Product", "Billing", "Invalid_Purchase");
            DialogBuilder.showMessage(BillingActivity.this, getString(R.string.error_invalid_purchase));
            return;
        }
        // SKUs are compared case-insensitively. remove_ads grants only the ad-free flag, while the
        // premium SKUs in the next branch set both flags. In either case the products are reloaded
        // so the status labels reflect the new purchase.
        if (product.getSku().equalsIgnoreCase("remove_ads")) {
            AppPreferences.putBoolean("common_value_1", true);
            showSnackbar(getString(R.string.info_purchase_successful), -2);
            App.sendEvent("Product", "Billing", "Success");
            App.sendEvent("OrderIds", "Billing", purchase.getOrderId() + " " + purchase.getSku());
            // The thread-pool executor lets this reload start even if another AsyncTask is
            // occupying the default serial executor.
            new LoadProductsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        } else if (product.getSku().equalsIgnoreCase("go_pro_lifetime") || product.getSku().equalsIgnoreCase("subscription_monthly_2") || product.getSku().equalsIgnoreCase("subscription_quarterly_2")) {
            AppPreferences.putBoolean("app_value_1", true);
            AppPreferences.putBoolean("common_value_1", true);
            showSnackbar(getString(R.string.info_purchase_successful), -2);
            App.sendEvent(product.getSku().equalsIgnoreCase("go_pro_lifetime") ? "Product" : "Subscription", "Billing", "Success");
            App.sendEvent("OrderIds", "Billing", purchase.getOrderId() + " " + purchase.getSku());
            new LoadProductsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onQueryError(int code) {
        // Code -1 only ends the loading state, code 7 runs a restore, and every other code shows a
        // generic error snackbar.
        if (code == -1) {
            loading = false;
            hideProgress();
        } else if (code == 7) {
            new RestorePurchasesTask().execute();
        } else {
            showSnackbar(getString(R.string.info_purchase_error_1), -2);
        }
    }

    @Override
    public void onSetupFinished(int code) {
        if (code == 0) {
            new LoadProductsTask().execute();
        } else {
            showSnackbar(getString(R.string.info_purchase_error_1), -2);
        }
    }

    @Override
    public void onPurchaseError(int error) {
        loading = false;
        hideProgress();
        // Error 1 is dropped silently, 7 triggers a restore, and any other value is logged and
        // reported in a dialog.
        if (error == 7) {
            new RestorePurchasesTask().execute();
        } else if (error != 1) {
            Log.e("Billing Error: ", String.valueOf(error));
            DialogBuilder.showMessage(getActivity(), getString(R.string.info_purchase_error_2));
        }
    }

    @Override
    public void onBackPressed() {
        // An open restore tip is dismissed first. The back press is refused while loading, and
        // only otherwise does it leave the activity.
        if (restoreTip != null && restoreTip.isShowing()) {
            restoreTip.dismiss(false);
            return;
        }
        if (loading) {
            showSnackbarText(getString(R.string.info_back_button_disabled));
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialize runs before the layout is set. onInit must come after setContentView so that
        // its findViewById calls resolve.
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_purchases);
        setToolbarTitleRes(R.string.title_purchases);
        trackScreen("Purchases");
        onInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_purchases, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_restore:
                // If the helper is not ready, a dialog is shown and the event falls through to
                // super. The restore runs and consumes the event only once billing is ready;
                // otherwise a processing message is shown.
                if (BillingHelper.isReady() == false) {
                    dialog = BillingHelper.createDialog(BillingActivity.this);
                } else if (billingReady) {
                    new RestorePurchasesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                } else {
                    showShortSnackbarRes(R.string.info_processing);
                    return super.onOptionsItemSelected(item);
                }
                break;
            case R.id.action_go_pro:
                // PremiumFeaturesActivity opens this activity again and finishes itself, so the
                // two screens replace each other rather than stacking.
                startActivity(new Intent(getActivity(), PremiumFeaturesActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadProductsTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<Purchase> purchases;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            showProgress();
            // Labels are reset to free / with ads here. onPostExecute upgrades them only from
            // owned purchases, so the labels always match the latest query.
            accountStatus.setText(R.string.label_free);
            adStatus.setText("( " + getString(R.string.label_with_ads) + " )");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            products = new ArrayList<>();
            ArrayList<SkuDetails> skuList = (ArrayList<SkuDetails>) querySkuDetails("subs", new String[]{"subscription_monthly_2", "subscription_quarterly_2"});
            ArrayList<SkuDetails> inapp = (ArrayList<SkuDetails>) querySkuDetails("inapp", new String[]{"go_pro_lifetime", "remove_ads"});
            // If either query returns null, products stays empty and purchases stays null, so the
            // list is empty and the free labels remain. onPostExecute ignores the returned value
            // and reads only these fields.
            if (inapp == null || skuList == null) {
                return false;
            }
            // Subscriptions come before in-app products in the list.
            products.addAll(skuList);
            products.addAll(inapp);

            purchases = getOwnedProducts(getString(R.string.developer_license));
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            loading = false;
            hideProgress();
            PurchaseAdapter adapter = new PurchaseAdapter(products, productClickListener);
            recyclerView.setAdapter(adapter);
            // Owning any product shows "without ads", but the premium label needs one of the three
            // premium SKUs. For example, owning only remove_ads shows a free account without ads.
            if (purchases != null && purchases.size() > 0) {
                adStatus.setText("( " + getString(R.string.label_without_ads) + " )");
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equalsIgnoreCase("subscription_monthly_2") || purchase.getSku().equalsIgnoreCase("subscription_quarterly_2") || purchase.getSku().equalsIgnoreCase("go_pro_lifetime")) {
                        accountStatus.setText(R.string.label_premium);
                    }
                }

                // Owned purchases that are not stored locally yet: point at the restore action
                if (AppPreferences.getBoolean("common_value_1", false) == false) {
                    try {
                        // Any failure while showing the overlay is ignored, and restoreTip stays
                        // at its previous value.
                        restoreTip = HintOverlay.show(BillingActivity.this.getActivity(),
                                OverlayTarget.create(toolbar, R.id.action_restore, getString(R.string.label_restore_purchases), getString(R.string.tip_restore_purchases)),
                                "tap_restore_purchases",
                                null,
                                true);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class RestorePurchasesTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<Purchase> purchases;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            showProgress();
            // Unless app_value_2 is set, both flags are cleared before the query. onPostExecute
            // then rebuilds them from owned purchases, so if nothing is owned they stay cleared.
            if (AppPreferences.getBoolean("app_value_2", false) == false) {
                AppPreferences.putBoolean("app_value_1", false);
                AppPreferences.putBoolean("common_value_1", false);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            loading = false;
            hideProgress();
            if (purchases != null && purchases.size() > 0) {
                adStatus.setText("( " + getString(R.string.label_without_ads) + " )");
                // Any owned product grants ad-free. The premium flag and label are set only for
                // the three premium SKUs.
                AppPreferences.putBoolean("common_value_1", true);
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equalsIgnoreCase("subscription_monthly_2") || purchase.getSku().equalsIgnoreCase("subscription_quarterly_2") || purchase.getSku().equalsIgnoreCase("go_pro_lifetime")) {
                        accountStatus.setText(R.string.label_premium);
                        AppPreferences.putBoolean("app_value_1", true);
                    }
                }
                showSnackbarRes(R.string.info_purchase_successful, -2);
            } else {
                dialog = DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_previous_purchases));
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            purchases = getOwnedProducts(getString(R.string.developer_license));
            return null;
        }
    }
}
