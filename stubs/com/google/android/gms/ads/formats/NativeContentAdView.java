// Stand-in for Google Mobile Ads: the frame of a native content ad; its asset views report clicks.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private NativeContentAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        reportClicks(view);
    }

    public void setBodyView(View view) {
        reportClicks(view);
    }

    public void setLogoView(View view) {
        reportClicks(view);
    }

    public void setImageView(View view) {
        reportClicks(view);
    }

    public void setCallToActionView(View view) {
        reportClicks(view);
    }

    public void setNativeAd(NativeContentAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /** A click reports onAdClicked to the ad set by then; a missing view is skipped. */
    private void reportClicks(View view) {
        if (view != null) {
            view.setOnClickListener(v -> {
                if (nativeAd != null) {
                    nativeAd.click();
                }
            });
        }
    }
}
