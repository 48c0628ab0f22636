/*
 * Keeps one static SharedPreferences handle, opened by init. Every getter and setter goes through
 * that handle, so init must run before any other call or they fail with a NullPointerException.
 * Writes use apply, which updates memory at once and writes to disk in the background. The put,
 * save and set overloads only forward to the typed put methods.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's default preferences file, set up once from App.onCreate.
 */
public final class AppPreferences {

    private static SharedPreferences preferences;

    private AppPreferences() {
    }

    public static void init(Context context) {
        // A private file named after the package plus "_preferences" is the same file
        // PreferenceManager.getDefaultSharedPreferences opens.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // The getters return the default when the key is missing. If the key holds a different
        // type, SharedPreferences throws ClassCastException.
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // Each put opens and applies its own editor, so a run of puts makes separate commits
        // rather than one batch.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The put, save and set overloads below add no behaviour.
     */
    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    public static void save(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void save(String key, String value) {
        putString(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void setLong(String key, long value) {
        putLong(key, value);
    }
}
