/*
 * Gives static access to one private "preferences" file. prefs is assigned only in the
 * constructor, so getInstance must be called once before any other static method.
 */
package com.drabetor.simpledrumsrock.sound;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    private static PreferenceStore instance;
    private static SharedPreferences prefs;

    private PreferenceStore(Context context) {
        // The application context is used so that the file handle does not keep an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static PreferenceStore getInstance(Context context) {
        // The lazy singleton is built only on the first call; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so an immediate
        // getInt sees the new value.
        prefs.edit().putInt(key, value).apply();
    }
}
