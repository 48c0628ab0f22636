/*
 * Rechecks owned purchases without a visible toolbar, rewrites the entitlement flags "app_value_1"
 * and "common_value_1", and finishes with RESULT_OK. When the base billing setup reports code 0,
 * ValidateSubscriptionTask clears both flags, queries owned products off the UI thread, and sets
 * the ad-free flag if anything is owned and the premium flag if a premium SKU is. When nothing is
 * owned, it records a removal event, shows a dialog that finishes the activity on dismissal, and
 * posts a notification. Query and purchase errors finish at once with RESULT_OK.
 */
package com.solvizo.healthmate.purchases;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.billing.BaseBillingActivity;

import app.base.App;
import app.dialog.DialogBuilder;
import app.core.common.base.notification.NotificationBuilder;
import app.prefs.AppPreferences;

import java.util.ArrayList;

public class ValidateBillingActivity extends BaseBillingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPreferences.putBoolean("app_value_3", true);
        super.initialize(savedInstanceState, this);
        try {
            // A missing toolbar view throws here; the exception is printed and creation continues.
            findViewById(R.id.app_toolbar).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handlePurchase(SkuDetails product, Purchase purchase, String message, boolean type) {

    }

    @Override
    public void onQueryError(int code) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSetupFinished(int code) {
        // A nonzero setup code starts no check, sets no result and leaves the activity open.
        if (code == 0) {
            new ValidateSubscriptionTask().execute();
        }
    }

    @Override
    public void onPurchaseError(int error) {
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    public class ValidateSubscriptionTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<Purchase> purchases;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            // Clearing both flags first means entitlement is granted only by what the query
            // returns.
            AppPreferences.putBoolean("app_value_1", false);
            AppPreferences.putBoolean("common_value_1", false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            purchases = getOwnedProducts(getString(R.string.developer_license));
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgress();
            if (purchases != null && purchases.size() > 0) {
                AppPreferences.putBoolean("common_value_1", true);
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equalsIgnoreCase("subscription_monthly_2") || purchase.getSku().equalsIgnoreCase("subscription_quarterly_2") || purchase.getSku().equalsIgnoreCase("go_pro_lifetime")) {
                        AppPreferences.putBoolean("app_value_1", true);
                    }
                }
                setResult(RESULT_OK);
                finish();
            } else {
                // When the query returns null or an empty list, both flags end up false, the same
                // as when the subscription has lapsed.
                AppPreferences.putBoolean("common_value_1", false);
                AppPreferences.putBoolean("app_value_1", false);
                App.sendEvent("Subscription", "Billing", "Removed");
                dialog = DialogBuilder.showOk(getActivity(), getString(R.string.info_subscription_cancelled), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                try {
                    // The drawable resource id doubles as the notification id, so a later
                    // cancellation notice replaces this one. Failures while building or posting
                    // the notification are ignored.
                    NotificationCompat.Builder builder = NotificationBuilder.build(getActivity(), null, R.drawable.ic_go_pro, R.drawable.ic_notification, -2, "ongoing", getString(R.string.app_name_internal), getString(R.string.info_subscription_cancelled), null);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.drawable.ic_go_pro, builder.build());
                } catch (Exception e) {

                }
            }
        }
    }

}
