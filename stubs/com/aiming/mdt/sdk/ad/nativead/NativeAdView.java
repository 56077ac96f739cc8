// Stand-in for ADT: the frame of a native ad; its call-to-action views report clicks.
package com.aiming.mdt.sdk.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    /** A click on any of views reports onADClick to the ad's listener. */
    public void setCallToActionViews(NativeAd nativeAd, MediaView mediaView, List<View> views) {
        for (View view : views) {
            view.setOnClickListener(v -> nativeAd.click());
        }
    }
}
