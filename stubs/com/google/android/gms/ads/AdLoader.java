// Stand-in for Google Mobile Ads: loads one native content ad for an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;
    private final AdListener listener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        contentAdListener = builder.contentAdListener;
        listener = builder.listener;
    }

    /** A loaded ad goes to the content-ad listener; a failure to the AdListener. */
    public void loadAd(AdRequest request) {
        Ads.post(() -> {
            if (Ads.fails(adUnitId)) {
                listener.onAdFailedToLoad(Ads.ERROR_CODE_NO_FILL);
            } else {
                contentAdListener.onContentAdLoaded(new NativeContentAd(Ads.title(adUnitId),
                        Ads.body(adUnitId), Ads.callToAction(adUnitId), listener) {
                });
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener contentAdListener) {
            this.contentAdListener = contentAdListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // The options are ignored in this stub, whereas Google Mobile Ads applies them to the
            // ads it loads.
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
