/*
 * Reads and writes ints in one private preferences file that the library uses, for example for the
 * rate dialog's flag.
 */
package com.dalnevan.ads.sdk.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad library's own preferences file.
 */
public class SharedPref {
    private static final String PREF_NAME = "ts_ad_sdk";

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // apply writes to disk in the background, but getInt sees the new value at once.
        editor.apply();
    }
}
