// Stand-in for ADT: a native ad whose AdInfo is made from its placement id.
package com.aiming.mdt.sdk.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aiming.mdt.sdk.bean.AdInfo;

public class NativeAd {
    private final String placementId;
    private NativeAdListener listener;
    private AdInfo adInfo;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread: an empty or null placement id fails, any other loads. */
    public void loadAd(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                listener.onADFail(AdInfo.NO_FILL);
            } else {
                adInfo = new AdInfo(placementId);
                listener.onADReady(adInfo);
            }
        });
    }

    /** No more callbacks. */
    public void destroy(Context context) {
        listener = null;
        adInfo = null;
    }

    void click() {
        if (listener != null) {
            listener.onADClick(adInfo);
        }
    }
}
