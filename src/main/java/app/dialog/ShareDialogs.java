/*
 * Offers prompts that ask the user to share or rate the app, limited by install age, a last-shown
 * timestamp and a random draw. maybeShowRatePrompt checks those limits and picks a prompt from a
 * random number. It then hands off either to RateAppDialog or to showShareDialog, which inflates
 * the share layout and, on accept, sends a plain-text share intent to a fixed package.
 * showShareDialog stores "rate_dialog_last_shown" when its dialog appears and "shared" after a
 * share intent starts; the second flag stops type 1 from showing again.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.App;
import app.base.BaseActivity;
import app.core.text.DeviceLayoutUtils;
import app.core.text.RandomUtils;
import app.prefs.AppPreferences;
import app.res.DrawableResources;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.StyleRes;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;

import java.util.Locale;

public class ShareDialogs {

    @SuppressLint("InflateParams")
    public static AlertDialog showShareDialog(final BaseActivity activity, final int type, final String text, final boolean finishOnDismiss) {

        // Only type 1 can produce a dialog. Any other type just finishes the activity when
        // finishOnDismiss is set and returns null, so callers must handle a null result.
        if (type == 1) {
            // Shown only while "shared" is unset and at least 12 hours (half of 86400000 ms) have
            // passed since install; otherwise the else branch below behaves as for any other type.
            if (!AppPreferences.getBoolean("shared", false) &&
                    (System.currentTimeMillis() - DeviceLayoutUtils.getAppInstallTime(activity) >= 86400000L / 2)) {
                View rateView = activity.getLayoutInflater().inflate(LayoutRes.dialog_social_share, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleRes.TransparentTheme);
                builder.setView(rateView);
                // Not cancelable, so the two buttons are the only way to close it.
                builder.setCancelable(false);

                final AlertDialog dialog = builder.create();

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ImageView iconView = (ImageView) rateView.findViewById(ViewIds.icon);
                TextView titleView = (TitleView) rateView.findViewById(ViewIds.title);
                TextView descView = (LabelView) rateView.findViewById(ViewIds.description1);
                Button btnAccept = (FlatButton) rateView.findViewById(ViewIds.button_accept);
                Button btnCancel = (FlatButton) rateView.findViewById(ViewIds.button_cancel);

                if (type == 1) {
                    iconView.setImageResource(DrawableResources.ic_whatsapp);
                    titleView.setText(StringRes.title_whatsapp_share);
                    descView.setText(StringRes.info_whatsapp_share);
                    btnAccept.setText(StringRes.label_share);
                } else {
                    iconView.setImageResource(DrawableResources.ic_facebook);
                    titleView.setText(StringRes.title_like_facebook);
                    descView.setText(StringRes.info_facebook_like);
                    btnAccept.setText(StringRes.label_like);
                }

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String pkg = "";
                        if (type == 1) {
                            String message = text;

                            // For any non-English default locale the language code is appended to
                            // text as an hl parameter, so text ending in "?id=x" under French
                            // becomes "?id=x&hl=fr".
                            String language = Locale.getDefault().getLanguage();
                            if (!language.equalsIgnoreCase("en")) {
                                message += "&hl=" + Locale.getDefault().getLanguage();
                            }
                            pkg = "WhatsApp";
                            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                            whatsappIntent.setType("text/plain");
                            whatsappIntent.setPackage("com.whatsapp");
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
                            // "shared" is stored only if the intent starts. When no activity
                            // handles it, the exception is swallowed, the flag stays false, and
                            // the event and dismissal below still run.
                            try {
                                activity.startActivity(whatsappIntent);
                                AppPreferences.putBoolean("shared", true);
                            } catch (ActivityNotFoundException ex) {
                            }
                        } else {
                            pkg = "Facebook";
                            AppPreferences.putBoolean("liked", true);
                        }
                        App.sendEvent("Application", "Share", pkg);
                        dialog.dismiss();
                    }
                });

                // Only the cancel button finishes the activity; accepting leaves it open even with
                // finishOnDismiss set.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (finishOnDismiss) {
                            activity.finish();
                        }
                    }
                });

                // Stamped each time this dialog is shown; maybeShowRatePrompt's one-day gap reads
                // this value.
                AppPreferences.putLong("rate_dialog_last_shown", System.currentTimeMillis());
                dialog.show();
                return dialog;
            } else {
                if (finishOnDismiss) {
                    activity.finish();
                }
                return null;
            }
        } else {
            if (finishOnDismiss) {
                activity.finish();
            }
            return null;
        }
    }

    /**
     * Asks the PackageManager for the fixed package's info; a NameNotFoundException means it is
     * not installed.
     */
    public static boolean isWhatsAppInstalled(BaseActivity activity) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Shows at most one prompt, and only after the app has been installed for an hour and a day
     * has passed since rate_dialog_last_shown. It returns true only when the chosen helper
     * returned a dialog.
     */
    public static boolean maybeShowRatePrompt(BaseActivity activity, String message) {
        if (System.currentTimeMillis() - DeviceLayoutUtils.getAppInstallTime(App.getInstance()) >= 3600000L) {
            if (System.currentTimeMillis() - AppPreferences.getLong("rate_dialog_last_shown", 0L) >= (1 * 86400000L)) {
                // The remainder checks run in order, so a number divisible by several divisors
                // takes the first match: 45 goes to the rate dialog, 18 to a share dialog, 46 to
                // the third branch, and 7 returns false.
                int randomNum = RandomUtils.randomInt(1000);
                // Zero is excluded because it is divisible by every divisor below and would always
                // take the first branch.
                if (randomNum != 0) {
                    if (randomNum % 5 == 0) {
                        AlertDialog dialog = RateAppDialog.showRateAppDialog(activity, false);
                        return dialog != null;
                    } else if (randomNum % 9 == 0) {
                        if (isWhatsAppInstalled(activity)) {
                            AlertDialog dialog = ShareDialogs.showShareDialog(activity, 1, message, false);
                            return dialog != null;
                        } else {
                            AlertDialog dialog = ShareDialogs.showShareDialog(activity, 2, message, false);
                            return dialog != null;
                        }
                    } else if (randomNum % 23 == 0) {
                        // The returned dialog is discarded, so this branch falls through to return
                        // false.
                        ShareDialogs.showShareDialog(activity, 2, message, false);
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
