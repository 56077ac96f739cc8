// Stand-in for Google Mobile Ads: the posted answer, texts and dialog its ads share.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

final class Ads {
    static final int ERROR_CODE_NO_FILL = 3;

    private Ads() {
    }

    /** Answers later on the main thread. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** An empty or null ad unit id fails; any other loads. */
    static boolean fails(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty();
    }

    static String title(String adUnitId) {
        return "Ad " + adUnitId;
    }

    static String body(String adUnitId) {
        return "About " + adUnitId;
    }

    static String callToAction(String adUnitId) {
        return "Open " + adUnitId;
    }

    /** A plain dialog with the ad's title; onClose runs when it is closed. */
    static void showDialog(Context context, String adUnitId, Runnable onClose) {
        new AlertDialog.Builder(context).setTitle(title(adUnitId)).setPositiveButton("Close", null)
                .setOnDismissListener(d -> onClose.run()).show();
    }
}
