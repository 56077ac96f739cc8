/*
 * Compares the installed versionCode with latestVersionCode from the ad settings. Only when the
 * settings name a higher number does it show a dialog whose positive button opens the store page;
 * the other button just closes it.
 */
package com.dalnevan.ads.sdk.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;

/**
 * Offers the store page when the ad settings name a newer version than the installed one.
 */
public class UpdateUtil {
    public static void checkUpdate(final Context context) {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // Without the package info there is nothing to compare, so no dialog is shown.
            return;
        }
        // A missing key gives 0, so the check below returns for any installed version of 0 or
        // more.
        int latest = TSAdStrategy.getInstance().getSettings(context).optInt("latestVersionCode", 0);
        OtherUtil.LogErr("installed version:" + installed, "latest:" + latest);
        // An equal version counts as current: with 12 installed, a latest of 12 shows nothing and
        // 13 shows the dialog.
        if (latest <= installed) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle(TSResourceUtil.getString(context, "cdts_update_title"))
                .setMessage(TSResourceUtil.getString(context, "cdts_update_message"))
                .setPositiveButton(TSResourceUtil.getString(context, "cdts_update_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        OtherUtil.openStorePage(context);
                    }
                })
                .setNegativeButton(TSResourceUtil.getString(context, "cdts_update_later"), null)
                .show();
    }
}
