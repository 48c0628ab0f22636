package app.core.text;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;

import com.solvizo.healthmate.R;

/**
 * Connection checks and the "no internet" dialog. Despite the names, every caller uses these
 * around work that needs the network: the backup service reschedules itself on a network
 * condition when isPremium() is false, the food screen's help and rank look-ups fetch online
 * data after isPurchased(), purchase restore needs the store after isReady(), and the voucher
 * and sign-in checks say "no internet" on failure. None of these grants or reads Premium.
 */
public class BillingHelper {

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetwork();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isReady() {
        return isNetworkAvailable();
    }

    public static boolean isPurchased() {
        return isNetworkAvailable();
    }

    public static boolean isPremium() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected() {
        NetworkInfo networkInfo = getActiveNetwork();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Shows the no-internet message and returns the dialog shown.
     */
    public static AlertDialog createDialog(BaseActivity activity) {
        return DialogBuilder.showMessage(activity, activity.getString(R.string.error_no_internet));
    }

    public static AlertDialog launchPurchase(BaseActivity activity) {
        return createDialog(activity);
    }
}
