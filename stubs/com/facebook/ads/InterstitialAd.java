// Stand-in for Facebook Audience Network: an interstitial, shown as a plain dialog.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Closing the dialog reports onInterstitialDismissed. False when no ad is waiting. */
    public boolean show() {
        return showDialog(() -> ((InterstitialAdListener) listener).onInterstitialDismissed(this));
    }
}
