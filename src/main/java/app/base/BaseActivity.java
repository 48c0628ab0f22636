/*
 * Base activity that every screen can extend for shared behavior. Its constructor forces the app
 * locale, and initialize applies the saved theme before super.onCreate. It also provides toolbar
 * setup, bold snackbars, a discard-changes dialog, and date and time pickers. After onPostCreate
 * it loads an AdMob banner into the banner_ads container and falls back to a com.facebook.ads
 * banner when AdMob fails. Banners are paused, resumed and destroyed with the lifecycle. Each
 * onStart posts onDelayed one second later.
 */
package app.base;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import app.chart.ChartStyles;
import app.dialog.DialogBuilder;
import app.dialog.DialogHelper;
import app.prefs.AppPreferences;
import app.res.StringRes;
import app.res.StyleRes;
import app.res.ViewIds;
import app.ui.text.BoldTypefaceSpan;
import app.core.text.AppThemeUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.pickers.date.DatePickerDialog;
import com.android.droidinfinity.commonutilities.widgets.pickers.time.TimePickerDialogFragment;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public AdView bannerAdView;
    public Snackbar snackbar;
    public com.google.android.gms.ads.AdView adMobBannerView;
    public androidx.appcompat.app.AlertDialog dialog = null;
    /**
     * When false, onBackPressed does nothing.
     */
    public boolean backPressEnabled = true;
    /**
     * When false, showDiscardDialog finishes the host right away and shows no dialog.
     */
    public boolean canLeave = true;
    /**
     * Starts true; it is set false only when the AdMob banner fails, so that onStart tries
     * loadBannerAd again.
     */
    private boolean bannerLoaded = true;
    public DialogHelper dialogHelper;
    /**
     * Set by initialize; getActivity, getScreenName and the toolbar back button use it.
     */
    BaseActivity host;
    com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            bannerLoaded = false;
            try {
                // Fall back to a Facebook banner when the AdMob banner fails
                if (bannerAdView == null) {
                    // The fallback view is created once and replaces whatever was in the
                    // container; later failures only reload it.
                    bannerAdView = new AdView(getActivity(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                    LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.banner_ads);
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout.removeAllViews();
                    linearLayout.addView(bannerAdView);
                }
                // Set the AdListener.
                bannerAdView.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        super.onAdLoaded(ad);
                        bannerLoaded = true;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                    }
                });
                // After loading, only a successful load resets bannerLoaded; errors leave it
                // false.
                bannerAdView.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            bannerLoaded = true;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };
    Handler handler = new Handler();
    /**
     * Runs onDelayed one second after each onStart, so onDelayed can run more than once per
     * activity.
     */
    Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            onDelayed();
        }
    };

    static {
        // Lets AppCompat inflate vector drawables from resources on older platforms; it is set
        // once for the class.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public BaseActivity() {
        // This is done in the constructor because applyOverrideConfiguration must run before the
        // activity's resources are first accessed.
        applyLocale();
    }

    public static DatePickerDialog showDatePicker(BaseActivity host, Calendar calendar, DatePickerDialog.OnDateSetListener onDateSelectedListener) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(host);
        builder.setCalendar(calendar);
        DatePickerDialog dialog = builder.build();
        dialog.setOnDateSetListener(onDateSelectedListener);
        // Both pickers use the same fragment tag.
        dialog.show(host.getSupportFragmentManager(), "DATE_TIME_PICKER");
        return dialog;
    }

    public static TimePickerDialogFragment showTimePicker(BaseActivity host, int hour, int minute, TimePickerDialogFragment.OnTimeSetListener onTimeSelectedListener) {
        TimePickerDialogFragment.Builder builder = new TimePickerDialogFragment.Builder(host);
        // The picker follows the device 12/24-hour setting cached in App.is24Hour.
        builder.set24HourMode(App.is24Hour);
        builder.setTime(hour, minute);
        TimePickerDialogFragment dialog = builder.build();
        dialog.setOnTimeSetListener(onTimeSelectedListener);
        dialog.show(host.getSupportFragmentManager(), "DATE_TIME_PICKER");
        return dialog;
    }

    protected void applyLocale() {
        try {
            Locale locale = App.getLocale();
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }

            // The layout direction comes from the same locale, so right-to-left languages flip the
            // layout. Any exception leaves the platform locale in place.
            config.setLayoutDirection(locale);

            applyOverrideConfiguration(config);
        } catch (Exception e) {
        }
    }

    /**
     * These hooks are empty for subclasses to override; of them, this class itself only calls
     * onDelayed.
     */
    public void onInit() {
    }

    public void onLoad() {
    }

    public void onReady() {
    }

    public void onDelayed() {
    }

    public androidx.appcompat.app.AlertDialog showDiscardDialog(View.OnClickListener onAccept) {
        // The check is inverted from what the flag name suggests: when canLeave is false, the host
        // is finished and null is returned.
        if (!canLeave) {
            host.finish();
            return null;
        }
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(getString(StringRes.info_are_you_sure));
        dialogBuilder.setMessage(getString(StringRes.error_discard_changes));
        dialogBuilder.setOkOnly(false);
        dialogBuilder.setShowCancel(true);
        dialogBuilder.setAcceptListener(onAccept);
        dialogBuilder.build(host);
        // The dialog is kept in the field so that onPause can dismiss it.
        dialog = dialogBuilder.show();
        dialog.setCancelable(true);
        return dialog;
    }

    public Toolbar setupToolbar(int toolbarId, int toolbarTitle, boolean withBack) {
        toolbar = (Toolbar) findViewById(toolbarId);
        setSupportActionBar(toolbar);
        setTitle("");
        // A toolbarTitle of -1 or less skips setting the title. setTitle("") above hides the
        // default action bar title so that only the TitleView shows text.
        if (toolbarTitle > -1) {
            TitleView titleView = (TitleView) toolbar.findViewById(ViewIds.toolbar_title);
            titleView.setText(toolbarTitle);
        }
        if (withBack && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back navigation goes through host.onBackPressed, so backPressEnabled applies
                    // here too.
                    host.onBackPressed();
                }
            });
        }
        return toolbar;
    }

    public void showSnackbarRes(int messageRes, int length) {
        // At most one snackbar is shown at a time; any visible one is dismissed first.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        String message = getString(messageRes);
        SpannableString text = new SpannableString(message);
        Typeface tf = AppThemeUtils.getBoldTypeface(this);
        // The bold span covers the whole message from index 0 to its length.
        text.setSpan(new BoldTypefaceSpan(tf), 0, message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        snackbar = Snackbar.make(getCoordinatorLayout(), text, length);
        snackbar.show();
    }

    protected void initialize(Bundle savedInstanceState, BaseActivity host) {
        this.host = host;
        // The theme must be set before super.onCreate for it to take effect; this method performs
        // the superclass onCreate call itself.
        int theme = AppPreferences.getInt("selected_theme", StyleRes.DroidInfinityTheme_2);
        setTheme(theme);
        super.onCreate(savedInstanceState);
    }

    public void showSnackbar(String text, int length) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        SpannableString spannableString = new SpannableString(text);
        Typeface tf = AppThemeUtils.getBoldTypeface(this);
        spannableString.setSpan(new BoldTypefaceSpan(tf), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        snackbar = Snackbar.make(getCoordinatorLayout(), spannableString, length);
        snackbar.show();
    }

    public void setToolbarTitle(String title) {
        if (toolbar == null)
            return;
        TitleView titleView = (TitleView) toolbar.findViewById(ViewIds.toolbar_title);
        titleView.setText(title);
    }

    public void showSnackbarText(String message) {
        // A length of -1 equals Snackbar.LENGTH_SHORT.
        showSnackbar(message, -1);
    }

    public void setToolbarTitleRes(int toolbarTitle) {
        // Same -1 convention as in setupToolbar.
        if (toolbarTitle > -1) {
            setToolbarTitle(this.getString(toolbarTitle));
        }
    }

    private void loadBannerAd() {
        // Nothing loads unless remote config has enabled banner ads.
        if (!App.showBannerAds)
            return;
        try {
            LinearLayout bannerContainer = (LinearLayout) findViewById(ViewIds.banner_ads);
            if (bannerContainer != null) {
                // Hidden when disabled or within a day of the stored timestamp
                if (AppPreferences.getBoolean("common_value_1", false) ||
                        (System.currentTimeMillis() - AppPreferences.getLong("common_value_6", 0L)) < 86400000L
                )
                    bannerContainer.setVisibility(View.GONE);
                else {
                    bannerContainer.setVisibility(View.VISIBLE);
                    // The AdMob view is created and added only once; later calls just request a
                    // new ad into it.
                    if (adMobBannerView == null) {
                        adMobBannerView = new com.google.android.gms.ads.AdView(App.getInstance());
                        adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                        adMobBannerView.setAdUnitId(getString(StringRes.admob_banner));
                        adMobBannerView.setAdListener(adListener);
                        bannerContainer.addView(adMobBannerView);
                    }
                    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                    adMobBannerView.loadAd(adRequest);

                }
            }
        } catch (Exception e) {

        }
    }

    public void trackScreen(String screenName) {
        App.setScreenName(screenName);
    }

    public void showShortSnackbarRes(int messageRes) {
        showSnackbarRes(messageRes, Snackbar.LENGTH_SHORT);
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while backPressEnabled is false.
        if (backPressEnabled)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (adMobBannerView != null) {
            // The listener is detached before destroy so that no ad callback reaches a destroyed
            // activity.
            adMobBannerView.setAdListener((com.google.android.gms.ads.AdListener) null);
            adMobBannerView.destroy();
            adMobBannerView = null;
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (handler != null) {
            // Pending onDelayed runs are removed and the handler is nulled, so a later postDelayed
            // from onStart would throw and be caught there.
            handler.removeCallbacks(delayedTask);
            handler = null;
        }
        ChartStyles.clearChartJobs();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Any visible snackbar or dialog is dismissed so it does not outlive the paused screen.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (adMobBannerView != null) {
            adMobBannerView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading waits until after onCreate so that the subclass layout, with its banner_ads
        // container, exists.
        loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adMobBannerView != null) {
            adMobBannerView.resume();
        }
        try {
            if (findViewById(ViewIds.banner_ads) != null) {
                // The banner is hidden again on resume if "common_value_1" became true while it
                // was showing.
                if (AppPreferences.getBoolean("common_value_1", false)) {
                    findViewById(ViewIds.banner_ads).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // onDelayed is scheduled one second after start, and the soft keyboard is kept hidden
            // on entry.
            handler.postDelayed(delayedTask, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A banner that failed to load is retried on every start.
        if (!bannerLoaded)
            loadBannerAd();
    }

    public void onRefresh() {
    }

    public String getScreenName() {
        // Requires initialize to have set host; otherwise this throws.
        return host.getClass().getSimpleName();
    }

    public View getCoordinatorLayout() {
        return findViewById(ViewIds.coordinator_layout);
    }

    public BaseActivity getActivity() {
        return host;
    }
}
