/*
 * Decides whether an interstitial ad may be shown and, if so, requests one and shows it once it
 * loads. loadInterstitial only stores a context through Builder, and showInterstitial reads that
 * static context, so loadInterstitial must run first. showInterstitial returns early at the first
 * failing gate: time since install, a stored boolean flag, an optional minimum interval since the
 * last request, and a 24-hour gap since another stored timestamp. Any exception in that path is
 * caught and logged with Crashlytics instead of being thrown.
 */
package app.ads.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;

import app.base.App;
import app.core.text.DeviceLayoutUtils;
import app.prefs.AppPreferences;
import app.res.StringRes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAds {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;

    public static void showInterstitial(final boolean checkTime) {
        try {
            // no ads during the first 15 minutes after install
            long installTimestamp = DeviceLayoutUtils.getAppInstallTime(appContext);
            if ((System.currentTimeMillis() - installTimestamp) < 900000L) {
                return;
            }

            // When this stored flag is true, no ad is ever requested.
            if (AppPreferences.getBoolean("common_value_1", false)) {
                return;
            }

            // Callers pass false to skip the minimum-interval check entirely.
            if (checkTime) {
                long last_ad_displayed_time = AppPreferences.getLong("common_value_2", 0L);
                long current_time = System.currentTimeMillis();
                // The interval length comes from the App instance, in the same milliseconds as the
                // stored timestamp.
                if ((current_time - last_ad_displayed_time) < App.getInstance().getAdIntervalTime()) {
                    return;
                }
            }

            long last_instructive_ad_displayed_time = AppPreferences.getLong("common_value_6", 0L);
            long current_time = System.currentTimeMillis();
            // 86400000 ms is 24 hours, so this blocks ads for a full day after that timestamp.
            if ((current_time - last_instructive_ad_displayed_time) < 86400000L) {
                return;
            }

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("A40959D8E84D0F7DA78E3E295F0720A8");
            // The timestamp is written before loading, so a failed or unshown load still starts a
            // new interval.
            AppPreferences.putLong("common_value_2", System.currentTimeMillis());
            final InterstitialAd interstitial = new InterstitialAd(appContext);
            String gender = AppPreferences.getString("common_value_3", "M");
            // Only the exact value "M", which is also the default, maps to 1; any other stored
            // value maps to 2.
            if (gender.equals("M")) {
                builder.setGender(1);
            } else {
                builder.setGender(2);
            }

            interstitial.setAdUnitId(appContext.getString(StringRes.admob_interstitial));
            // Of these callbacks, only onAdLoaded does more than call super.
            interstitial.setAdListener(new AdListener() {
                               @Override
                               public void onAdOpened() {
                                   super.onAdOpened();
                               }

                               @Override
                               public void onAdClosed() {
                                   super.onAdClosed();
                               }

                               @Override
                               public void onAdFailedToLoad(int i) {
                                   super.onAdFailedToLoad(i);
                               }

                               @Override
                               public void onAdLoaded() {
                                   super.onAdLoaded();
                                   // The ad is shown as soon as it finishes loading, with no
                                   // further check.
                                   interstitial.show();
                               }

                               @Override
                               public void onAdClicked() {
                                   super.onAdClicked();
                               }
                           }
            );

            interstitial.loadAd(builder.build());
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.log(e.getMessage());
        }
    }

    private static void storeContext(Context context) {
        appContext = context;
    }

    /**
     * Only stores the context through Builder; no ad request is made here.
     */
    public static void loadInterstitial(Context ctx) {
        new Builder().setContext(ctx).build();
    }

    public static final class Builder {
        private Context context;

        public Builder setContext(Context mcontext) {
            context = mcontext;
            return this;
        }

        public void build() {
            // build refuses to run without a context, so setContext must be called before it.
            if (context == null)
                throw new RuntimeException("Context not set, please set context before building the Ad instance.");
            storeContext(context);
        }
    }
}
