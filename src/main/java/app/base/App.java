/*
 * Application class that holds app-wide state in static fields: the chosen locale, the current
 * screen name, Google Analytics helpers, and flags and settings read from Firebase Remote Config.
 * onCreate sets everything up in order: the instance, preferences, the crash handler, interstitial
 * ads, the locale and the date formats, then remote config. Remote config values are first read
 * from defaults, then read again after a fetch and activate succeed. Lazily built SimpleDateFormat
 * objects follow the "date_format" preference and the cached locale.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;

import app.ads.interstitial.InterstitialAds;
import app.prefs.AppPreferences;
import app.res.StringIds;
import app.ui.exception.CrashHandler;
import app.core.text.AppThemeUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class App extends Application {

    /**
     * Set in onCreate; getTracker and other static callers depend on it being assigned before they
     * run.
     */
    private static App instance;
    private static Tracker tracker;
    public static Locale locale;
    public static String screenName;
    public static boolean is24Hour;
    public static boolean showBannerAds;
    public static boolean googleFitPro;
    public static int serverMaintenance;
    public static int appVersion;
    public static String nutriBaseApiUrl;
    public static String nutriBaseApiKey;
    private FirebaseRemoteConfig remoteConfig;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat dateTimeFormat;

    public static void logException(Exception e) {
        com.crashlytics.android.Crashlytics.logException(e);
    }

    public static void setScreenName(String screenName) {
        // Empty names are ignored, so no hit is sent and screenName keeps its previous value.
        if (screenName.equals(""))
            return;
        App.screenName = screenName;
        tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new ScreenViewBuilder().build());
    }

    public static void sendEvent(String category, String action, String label) {
        // Any failure while building or sending the event is swallowed, so analytics never
        // interrupts the caller.
        try {
            tracker = getTracker();
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setAction(action)
                    .setCategory(category)
                    .setLabel(label)
                    .build());
        } catch (Exception e) {

        }
    }

    public static Locale getLocale() {
        // The locale is cached until onConfigurationChanged sets it back to null.
        if (locale == null) {
            // An "app_language" value of 0 uses the "default_language" preference, which onCreate
            // and onConfigurationChanged overwrite with the system language; any other value gives
            // English with the system country.
            if (AppPreferences.getInt("app_language", 0) == 0)
                locale = new Locale(AppPreferences.getString("default_language", getSystemLocale().getLanguage()), getSystemLocale().getCountry());
            else {
                try {
                    locale = new Locale("en", getSystemLocale().getCountry());
                } catch (Exception e) {
                    locale = Locale.ENGLISH;
                }
            }
        }
        return locale;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    public synchronized static Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) getInstance());
            tracker = analytics.newTracker(StringIds.app_tracker);
        }
        return tracker;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppPreferences.putString("default_language", getSystemLocale().getLanguage());
        // Clearing the cache makes getLocale rebuild from the language stored just above before it
        // becomes the default.
        locale = null;
        Locale.setDefault(getLocale());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because getTracker and the static getters read it.
        instance = this;
        // Preferences must be ready before the language, locale and date-format reads further
        // down.
        AppPreferences.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        InterstitialAds.loadInterstitial(this);
        fixOverscrollColor();
        AppPreferences.putString("default_language", getSystemLocale().getLanguage());
        Locale.setDefault(getLocale());
        // Runs after getLocale so that the static locale used by the formats is already filled in.
        refreshDateFormats();
        initRemoteConfig();
    }

    public static Locale getSystemLocale() {
        // On API 24 and above the first entry of the locale list is used; older versions read the
        // single locale field. Resources.getSystem gives the device setting, not the app's
        // override.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else{
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    private void initRemoteConfig(){
        try {
            remoteConfig =  FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaults(StringIds.remote_config_defaults);
            // These reads happen right away, so the statics hold default or previously activated
            // values before the fetch completes.
            appVersion = (int) remoteConfig.getLong("app_version");
            showBannerAds = remoteConfig.getBoolean("show_banner_ads");
            googleFitPro = remoteConfig.getBoolean("google_fit_pro");
            serverMaintenance = (int) remoteConfig.getLong("server_maintenance_2");
            nutriBaseApiKey = remoteConfig.getString("nutri_base_api_key_2");
            nutriBaseApiUrl = remoteConfig.getString("nutri_base_api_url");

            // Fetch with a 30 minute cache, then activate and reread the values
            remoteConfig.fetch(1800L).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activate().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Boolean> task) {
                                if (task.isSuccessful()) {
                                    // Same six keys as the initial read; a new key has to be added
                                    // in both places or it will never refresh.
                                    appVersion = (int) remoteConfig.getLong("app_version");
                                    showBannerAds = remoteConfig.getBoolean("show_banner_ads");
                                    googleFitPro = remoteConfig.getBoolean("google_fit_pro");
                                    serverMaintenance = (int) remoteConfig.getLong("server_maintenance_2");
                                    nutriBaseApiKey = remoteConfig.getString("nutri_base_api_key_2");
                                    nutriBaseApiUrl = remoteConfig.getString("nutri_base_api_url");
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fixOverscrollColor() {
        try {
            // Only below API 21 does the code look up the platform glow and edge drawables by name
            // and tint them with the theme's primary color; errors are ignored.
            if (Build.VERSION.SDK_INT < 21) {
                int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
                Drawable androidGlow = getResources().getDrawable(glowDrawableId);
                androidGlow.setColorFilter(AppThemeUtils.getPrimaryColor(this), PorterDuff.Mode.SRC_IN);

                int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
                Drawable androidEdge = getResources().getDrawable(edgeDrawableId);
                androidEdge.setColorFilter(AppThemeUtils.getPrimaryColor(this), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {

        }
    }

    public long getAdIntervalTime(){
        // Remote values of 50000 or less fall back to 75000 ms. For example, 30000 returns 75000,
        // 50000 returns 75000, and 120000 returns 120000.
        long adInterval = 75000;
        if (remoteConfig == null)
            return adInterval;
        else {
            long time = remoteConfig.getLong("ad_interval_time");
            adInterval = time > 50000 ? time : adInterval;
            return adInterval;
        }
    }

    public SimpleDateFormat getDateFormat() {
        // The format is built on first use; the other two getters work the same way.
        if (dateFormat == null)
            refreshDateFormats();
        return dateFormat;
    }

    public SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null)
            refreshDateFormats();
        return dateTimeFormat;
    }

    public SimpleDateFormat getHourFormat() {
        if (hourFormat== null)
            refreshDateFormats();
        return hourFormat;
    }

    public void refreshDateFormats(){
        // Call this again after "date_format" changes. hourFormat is always "HH:mm", whatever
        // is24Hour says.
        is24Hour = DateFormat.is24HourFormat(instance);
        hourFormat = new SimpleDateFormat("HH:mm", locale);
        // A value of 0 puts the day first: day 5 of month 3 prints as "05-03-…", and any other
        // value prints "03-05-…".
        if (AppPreferences.getInt("date_format",0) == 0){
            dateFormat = new SimpleDateFormat("dd-MM-yyyy", locale);
            dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", locale);
        } else {
            dateFormat = new SimpleDateFormat("MM-dd-yyyy", locale);
            dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm", locale);
        }
    }
}
