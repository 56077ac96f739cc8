// Stand-in for Facebook Audience Network: the load, title, dialog and release its ads share.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

abstract class BaseAd implements Ad {
    final Context context;
    final String placementId;
    AdListener listener;
    boolean loaded;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Answers later on the main thread: an empty or null placement id fails, any other loads. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new AdError(1001, "No fill: empty placement id"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** No more callbacks, nothing loaded. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    String title() {
        return "Ad " + placementId;
    }

    /** Shows a waiting ad as a plain dialog with its title; onClose runs when it is closed. */
    boolean showDialog(Runnable onClose) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new AlertDialog.Builder(context).setTitle(title()).setPositiveButton("Close", null)
                .setOnDismissListener(d -> {
                    if (listener != null) {
                        onClose.run();
                    }
                }).show();
        return true;
    }
}
