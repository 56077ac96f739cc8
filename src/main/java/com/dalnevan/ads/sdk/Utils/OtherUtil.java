package com.dalnevan.ads.sdk.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalnevan.ads.sdk.CallBack.TSVideoAdsListener;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAdCache;

/**
 * The library's log, the current activity that the ad calls show their ads on, the video listener
 * and the rate dialog.
 */
public class OtherUtil {
    private static final String TAG = "TSAdSdk";
    private static final String RATED_KEY = "RATED";

    // Read from the interstitial's own thread, so volatile.
    private static volatile Context s_activity_context = null;
    private static volatile TSVideoAdsListener s_video_listener = null;

    public static void LogErr(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void LogErr(String msg, String extra) {
        Log.e(TAG, msg + " " + extra);
    }

    public static void LogErr(String msg, int code) {
        Log.e(TAG, msg + " " + code);
    }

    public static void setInnerContext(Context context) {
        s_activity_context = context;
    }

    public static Context getActivityContext() {
        return s_activity_context;
    }

    public static void setVideoListener(TSVideoAdsListener listener) {
        s_video_listener = listener;
    }

    public static TSVideoAdsListener getVideoListener() {
        return s_video_listener;
    }

    /**
     * Nothing else preloads the interstitial, and showAd shows only a preloaded ad the first time.
     */
    public static void activityCreate(Context context) {
        setInnerContext(context);
        TSInterstitialAdCache.getInstance().preLoad(context);
    }

    public static void activityResume(Context context) {
        setInnerContext(context);
    }

    /**
     * A paused activity is no longer the one to show ads on. Another activity that has resumed in
     * the meantime stays current.
     */
    public static void activityPause(Context context) {
        if (s_activity_context == context) {
            s_activity_context = null;
        }
    }

    /**
     * Shown at start until the user has chosen Rate.
     */
    public static void showStartDialog(Context context) {
        if (SharedPref.getInt(context, RATED_KEY, 0) == 0) {
            showStartDialogNow(context);
        }
    }

    public static void showStartDialogNow(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(TSResourceUtil.getString(context, "cdts_rate_title"))
                .setMessage(TSResourceUtil.getString(context, "cdts_rate_message"))
                .setPositiveButton(TSResourceUtil.getString(context, "cdts_rate_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        SharedPref.setInt(context, RATED_KEY, 1);
                        openStorePage(context);
                    }
                })
                .setNegativeButton(TSResourceUtil.getString(context, "cdts_rate_later"), null)
                .show();
    }

    /**
     * This app's page in the store app. Without a store app nothing opens.
     */
    public static void openStorePage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
