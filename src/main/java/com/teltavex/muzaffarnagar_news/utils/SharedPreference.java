/*
 * Reads and writes one private preferences file named after the app's package. Each put saves with
 * apply, which updates the in-memory values at once and writes to disk in the background, so a get
 * right after a put already sees the new value.
 */
package com.teltavex.muzaffarnagar_news.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Unset values read as "" and false.
 */
public class SharedPreference {

    private final SharedPreferences preferences;

    public SharedPreference(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
