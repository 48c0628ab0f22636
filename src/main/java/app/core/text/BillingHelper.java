package app.core.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.prefs.AppPreferences;
import app.res.StringRes;

/**
 * Premium state, the purchase screen and the connectivity checks that the purchase and online
 * features rest on.
 */
public class BillingHelper {

    /**
     * Pro, as bought (app_value_1).
     */
    public static boolean isPurchased() {
        return AppPreferences.getBoolean("app_value_1", false);
    }

    /**
     * Pro with ads removed, which the backup and sync features need.
     */
    public static boolean isPremium() {
        return isPurchased() && AppPreferences.getBoolean("common_value_1", false);
    }

    /**
     * Opens the premium features screen, from where the purchase is made.
     */
    public static void launchPurchase(Activity host) {
        host.startActivity(new Intent("com.solvizo.health_mate.intent.PURCHASE_DETAIL"));
    }

    /**
     * Billing can only be reached with a network connection.
     */
    public static boolean isReady() {
        return isNetworkAvailable();
    }

    public static AlertDialog createDialog(BaseActivity host) {
        return DialogBuilder.showMessage(host, host.getString(StringRes.error_no_internet));
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected() {
        NetworkInfo networkInfo = getNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }
}
