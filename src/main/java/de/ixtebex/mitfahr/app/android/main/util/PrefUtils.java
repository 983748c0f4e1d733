/*
 * Wraps the default SharedPreferences of the given context in static getters and setters. Each
 * write opens its own editor and ends with apply, which updates memory at once and writes to disk
 * in the background.
 */
package de.ixtebex.mitfahr.app.android.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PrefUtils {

    private PrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Returns defaultValue when the key is absent, and throws ClassCastException if the key
        // holds a value that is not an int.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void removeFromPrefs(Context context, String key) {
        // Removing a key that is absent leaves the preferences unchanged.
        prefs(context).edit().remove(key).apply();
    }
}
