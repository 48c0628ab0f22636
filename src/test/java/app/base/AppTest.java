/*
 * Checks the App state built during Robolectric startup: the stored default language, the date
 * patterns, the ad flags and the remote ad interval rule.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;

import com.google.firebase.remoteconfig.RemoteConfigForTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsFromTheManifestWithPreferencesFormatsAndRemoteDefaults() {
        // Robolectric creates the Application named in the manifest, so the cast and the singleton
        // check hold only if the manifest names App.
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        // Startup stores the system language under default_language.
        assertEquals(App.getSystemLocale().getLanguage(), AppPreferences.getString("default_language", null));
        assertEquals("dd-MM-yyyy", app.getDateFormat().toPattern());
        assertEquals("dd-MM-yyyy HH:mm", app.getDateTimeFormat().toPattern());
        assertEquals("HH:mm", app.getHourFormat().toPattern());
        assertTrue(App.showBannerAds);
        assertEquals(1, App.appVersion);
        // 75000 ms is the interval used when remote config gives nothing usable.
        assertEquals(75000L, app.getAdIntervalTime());
    }

    @Test
    public void dateFormatOtherThanZeroPutsTheMonthFirst() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Any non-zero date_format puts the month first. The formats are rebuilt only when
        // refreshDateFormats is called after the write.
        AppPreferences.putInt("date_format", 1);
        app.refreshDateFormats();
        assertEquals("MM-dd-yyyy", app.getDateFormat().toPattern());
        assertEquals("MM-dd-yyyy HH:mm", app.getDateTimeFormat().toPattern());
    }

    @Test
    public void languageSettingChoosesStoredLanguageOrEnglish() {
        AppPreferences.putString("default_language", "de");
        // Clearing the cached locale makes the next getLocale read the preferences again.
        App.locale = null;
        assertEquals("de", App.getLocale().getLanguage());
        AppPreferences.putInt("app_language", 1);
        // Still "de" after app_language changes, because getLocale returns its cached value until
        // locale is cleared.
        assertEquals("de", App.getLocale().getLanguage());
        App.locale = null;
        assertEquals(Locale.ENGLISH.getLanguage(), App.getLocale().getLanguage());
        // The language follows the setting, but the country always comes from the system locale.
        assertEquals(App.getSystemLocale().getCountry(), App.getLocale().getCountry());
    }

    @Test
    public void remoteAdIntervalCountsOnlyAboveFiftySeconds() {
        App app = (App) RuntimeEnvironment.getApplication();
        // 40000 ms is not above 50000, so the default 75000 is kept; 60000 is above it and is used
        // as given.
        RemoteConfigForTests.put("ad_interval_time", "40000");
        assertEquals(75000L, app.getAdIntervalTime());
        RemoteConfigForTests.put("ad_interval_time", "60000");
        assertEquals(60000L, app.getAdIntervalTime());
    }
}
