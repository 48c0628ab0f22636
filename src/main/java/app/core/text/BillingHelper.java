package app.core.text;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.dialog.ProFeatureDialog;
import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;

/**
 * Answers whether the network and the Premium purchase are there, and leads to the purchase.
 */
public final class BillingHelper {

    private BillingHelper() {
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /** The billing service can be reached only over the network. */
    public static boolean isReady() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isPremium() {
        return AppPreferences.getBoolean("app_value_1", false);
    }

    public static boolean isPurchased() {
        return isPremium();
    }

    public static void launchPurchase(BaseActivity activity) {
        ProFeatureDialog.openPurchaseDetail(activity);
    }

    public static AlertDialog createDialog(BaseActivity activity) {
        return DialogBuilder.showMessage(activity, activity.getString(R.string.error_no_internet));
    }
}
