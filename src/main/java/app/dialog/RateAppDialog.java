/*
 * Shows a rate-the-app prompt unless the user is already marked as done or less than a day has
 * passed since getLastShownTime. In both skipped cases the method returns null, and it finishes
 * the activity first when finishActivity is true. Each time the prompt is actually shown, the
 * current time is stored under rate_dialog_last_shown. "Rate now" opens the store page and sets
 * RATING_DONE only if some app can handle it. "Remind later" sets RATING_DONE only when the
 * never-ask box is checked.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import app.base.App;
import app.base.BaseActivity;
import app.core.text.ChartFormatter;
import app.prefs.AppPreferences;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.selection.CheckBox;

public class RateAppDialog {

    @SuppressLint("InflateParams")
    public static AlertDialog showRateAppDialog(final BaseActivity activity,
                                                       final boolean finishActivity) {
        if ( AppPreferences.getBoolean("RATING_DONE", false) ) {
            if ( finishActivity ) {
                activity.finish();
            }
            return null;
        }

        // Not shown again within one day
        long ratingDiff = ChartFormatter.getLastShownTime(activity);
        // The window is 86,400,000 ms. For example, a last-shown time 3 hours ago gives
        // 10,800,000, which is under the limit, so the prompt is skipped.
        if ( System.currentTimeMillis() - ratingDiff < 1000 * 60 * 60 * 24 ) {
            if ( finishActivity ) {
                activity.finish();
            }
            return null;
        }

        View dialogView = activity.getLayoutInflater().inflate(LayoutRes.dialog_rate_application, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FlatButton rateNowButton = (FlatButton) dialogView.findViewById(ViewIds.bt_rateNow);
        FlatButton remindLaterButton = (FlatButton) dialogView.findViewById(ViewIds.bt_remindLater);

        final CheckBox neverAskAgainBox = (CheckBox) dialogView.findViewById(ViewIds.cb_neverAskAgain);

        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A market URI built from this app's package name, which a store app resolves to
                // the app's listing.
                Uri uri = Uri.parse("market://details?id="
                        + activity.getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                dialog.dismiss();
                App.sendEvent("Rate_Application","Application","Dialog");


                // Checking for a handler first avoids starting an intent nothing can open. In that
                // case RATING_DONE stays false and the activity is not finished, even when
                // finishActivity is true.
                if ( activity.getPackageManager()
                        .queryIntentActivities(rateIntent, 0).size() > 0 ) {
                    AppPreferences.putBoolean("RATING_DONE", true);
                    activity.startActivity(rateIntent);

                    if ( finishActivity ) {
                        activity.finish();
                    }
                } else {
                    activity.showSnackbarText("Unable to open Play Store!");
                }
            }
        });

        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is read only here, so ticking it and then pressing "Rate now" does
                // not record anything by itself.
                if ( neverAskAgainBox.isChecked() ) {
                    AppPreferences.putBoolean("RATING_DONE", true);
                }

                dialog.dismiss();
                if ( finishActivity ) {
                    activity.finish();
                }
            }
        });

        // The timestamp is stored before show(), so the next call's one-day check counts from this
        // display.
        AppPreferences.putLong("rate_dialog_last_shown", System.currentTimeMillis());
        dialog.show();
        return dialog;
    }
}
