package com.dalnevan.ads.sdk.Utils;

import android.util.Log;

import org.json.JSONObject;

/**
 * Analytics events. No analytics service is set up, so each event is written to the log.
 */
public class DotUtil {
    private static final String TAG = "TSAdDot";

    public static void sendEvent(String name) {
        log(name, null);
    }

    public static void sendEventWithExtra(String name, JSONObject extra) {
        log(name, extra);
    }

    private static void log(String name, JSONObject extra) {
        Log.i(TAG, extra == null ? name : name + " " + extra);
    }
}
