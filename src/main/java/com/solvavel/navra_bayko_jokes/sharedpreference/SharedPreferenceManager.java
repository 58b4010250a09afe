/*
 * Wraps one private preferences file opened through the application context, so instances made in
 * different activities or services read and write the same values. Every setter saves a single key
 * at once.
 */
package com.solvavel.navra_bayko_jokes.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app, whatever context it is made from; missing values read
 * as "", 0 and false.
 */
public class SharedPreferenceManager {
    private static final String PREFERENCES_NAME = "navra_bayko_jokes";

    private final SharedPreferences preferences;

    public SharedPreferenceManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0, so a caller cannot tell an unset int from a stored 0; the same
        // holds for "" and false.
        return preferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
