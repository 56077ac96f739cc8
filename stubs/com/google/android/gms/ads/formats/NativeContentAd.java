// Stand-in for Google Mobile Ads: a native content ad, made by AdLoader.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK's ad, which carries fetched assets, this holds fixed texts and gives plain colour
 * drawables as its images and logo, making a new Image on each call.
 */
public abstract class NativeContentAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private AdListener listener;

    protected NativeContentAd(String headline, String body, String callToAction, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.listener = listener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image(Color.LTGRAY));
    }

    public Image getLogo() {
        return new Image(Color.BLUE);
    }

    /** No more callbacks. */
    public void destroy() {
        listener = null;
    }

    void click() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /** No network: an image is a plain colour. */
    public static class Image {
        private final Drawable drawable;

        Image(int color) {
            drawable = new ColorDrawable(color);
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
