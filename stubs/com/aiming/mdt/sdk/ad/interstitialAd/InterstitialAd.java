// Stand-in for ADT: an interstitial, shown as a plain dialog.
package com.aiming.mdt.sdk.ad.interstitialAd;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aiming.mdt.sdk.bean.AdInfo;

public class InterstitialAd {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread: an empty or null placement id fails, any other loads. */
    public void loadAd(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onADFail(AdInfo.NO_FILL);
            } else {
                ready = true;
                listener.onADReady();
            }
        });
    }

    /** Closing the dialog reports onADClose. Does nothing when no ad is waiting. */
    public void show(Context context) {
        if (ready) {
            ready = false;
            new AlertDialog.Builder(context).setTitle(new AdInfo(placementId).getTitle())
                    .setPositiveButton("Close", null).setOnDismissListener(d -> listener.onADClose()).show();
        }
    }
}
