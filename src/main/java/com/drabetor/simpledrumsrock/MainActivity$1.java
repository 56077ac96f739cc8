package com.drabetor.simpledrumsrock;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Dialog button handler that records the first run as done.
 */
final class MainActivity$1 implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final SharedPreferences preferences;

    MainActivity$1( MainActivity activity,  SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button (which is ignored) sets the flag; commit() blocks until written.
        this.preferences.edit().putBoolean("isFirstRun", false).commit();
    }
}
