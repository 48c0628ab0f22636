/*
 * Keeps the sleep monitor's state in the private SharedPreferences file SLEEP_PREFERENCES, under
 * keys named Sleep followed by a number. Each writer opens its own editor and calls apply, so the
 * next read sees the new values at once while the disk write happens in the background. Methods
 * that change several keys write them all in one apply.
 */
package com.solvizo.healthmate.service.sleep;

import android.content.Context;
import android.content.SharedPreferences;

public class SleepPreferences {

    private SharedPreferences prefs;

    public SleepPreferences(Context context)
    {
        prefs = context.getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
    }

    public SleepPreferences(SharedPreferences preferences)
    {
        prefs = preferences;
    }

    public void clearSleepFlag()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Sleep2", false);
        editor.apply();
    }

    public void setSleeping(boolean asleep)
    {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("Sleep4", asleep);
        e.apply();
    }

    public long getSleepGoalMillis()
    {
        // The goal is stored as a float number of hours; the default 8.0 gives 8 × 60 × 60 × 1000
        // = 28,800,000 ms.
        return (long) (prefs.getFloat("Sleep14", 8.0f) * 60 * 60 * 1000);
    }

    public void setSleepFlag(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Sleep2", value);
        editor.apply();
    }

    /**
     * A missing value defaults to the current time, so a caller measuring the time elapsed since
     * it sees about zero until the key is written.
     */
    public long getLastActivityTime()
    {
        return prefs.getLong("Sleep9", System.currentTimeMillis());
    }

    public void setFirstLaunch(boolean firstLaunch)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Sleep1", firstLaunch);
        editor.apply();
    }

    public long getSleepStartTime()
    {
        // Like getLastActivityTime, this returns now when the key is absent.
        return prefs.getLong("Sleep3", System.currentTimeMillis());
    }

    public int getCheckCount()
    {
        return prefs.getInt("Sleep8", 0);
    }

    public boolean isSleeping()
    {
        return prefs.getBoolean("Sleep4", false);
    }

    public boolean isFirstLaunch()
    {
        return prefs.getBoolean("Sleep1", true);
    }

    /**
     * Starts a new session in one apply: Sleep3, Sleep6 and Sleep7 become now, Sleep5, Sleep8 and
     * Sleep15 become 0, Sleep4 becomes false and Sleep2 true.
     */
    public void resetSleepSession()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("Sleep3", System.currentTimeMillis());
        editor.putLong("Sleep6", System.currentTimeMillis());
        editor.putLong("Sleep7", System.currentTimeMillis());
        editor.putBoolean("Sleep4", false);
        editor.putBoolean("Sleep2", true);
        editor.putLong("Sleep5", 0);
        editor.putInt("Sleep8", 0);
        editor.putLong("Sleep15", 0);
        editor.apply();
    }

    /**
     * Sets the count to 0, stamps Sleep16 and Sleep9 with now and clears the check time in
     * Sleep15; Sleep4, which isSleeping reads, is left unchanged.
     */
    public void markSleepStarted()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Sleep8", 0);
        editor.putLong("Sleep16", System.currentTimeMillis());
        editor.putLong("Sleep9", System.currentTimeMillis());
        editor.putLong("Sleep15", 0);
        editor.apply();
    }

    /**
     * The current count is read from prefs, not the editor. When it goes from 0 to 1, Sleep16 is
     * also stamped with now. Sleep9, which getLastActivityTime returns, is updated on every call.
     */
    public void incrementCheckCount()
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getInt("Sleep8", 0) == 0)
            editor.putLong("Sleep16", System.currentTimeMillis());
        editor.putInt("Sleep8", prefs.getInt("Sleep8", 0) + 1);
        editor.putLong("Sleep9", System.currentTimeMillis());
        editor.apply();
    }

    public void recordCheckTime()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("Sleep15", System.currentTimeMillis());
        editor.apply();
    }

    public void recordSleepStart()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("Sleep3", System.currentTimeMillis());
        editor.apply();
    }

}
