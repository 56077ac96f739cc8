// Stand-in for Google Mobile Ads: an interstitial, shown as a plain dialog.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Ads.post(() -> {
            if (Ads.fails(adUnitId)) {
                listener.onAdFailedToLoad(Ads.ERROR_CODE_NO_FILL);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Closing the dialog reports onAdClosed. Does nothing when no ad is waiting. */
    public void show() {
        if (loaded) {
            loaded = false;
            Ads.showDialog(context, adUnitId, () -> listener.onAdClosed());
        }
    }
}
