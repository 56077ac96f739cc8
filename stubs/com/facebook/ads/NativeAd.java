// Stand-in for Facebook Audience Network: a native ad whose texts come from its placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends BaseAd {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public String getAdTitle() {
        return title();
    }

    public String getAdBody() {
        return "About " + placementId;
    }

    public String getAdCallToAction() {
        return "Open " + placementId;
    }

    /**
     * Returns a fixed colour in this stub; in Audience Network the icon comes from the loaded ad,
     * with a URL and size.
     */
    public Image getAdIcon() {
        return new Image(Color.BLUE);
    }

    public Image getAdCoverImage() {
        return new Image(Color.LTGRAY);
    }

    public Image getAdChoicesIcon() {
        return new Image(Color.GRAY);
    }

    /** A click on any of clickableViews reports onAdClicked. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View v : clickableViews) {
            v.setOnClickListener(clicked -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
    }

    /** No network: the image is a plain colour. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(image.color));
    }

    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }
}
