// Stand-in for Google Mobile Ads: a banner showing the ad's title as plain text.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike Google's AdView, this fetches nothing: a missing or empty ad unit id reports no-fill,
 * where the SDK throws IllegalStateException, and any other id shows its title as text.
 */
public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener listener;
    private boolean paused;
    private boolean pending;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The answer waits while the banner is paused and is dropped once it is destroyed. */
    public void loadAd(AdRequest request) {
        Ads.post(() -> {
            pending = true;
            deliver();
        });
    }

    private void deliver() {
        if (!pending || paused || destroyed) {
            return;
        }
        pending = false;
        if (Ads.fails(adUnitId)) {
            listener.onAdFailedToLoad(Ads.ERROR_CODE_NO_FILL);
            return;
        }
        TextView title = new TextView(getContext());
        title.setText(Ads.title(adUnitId));
        title.setTextColor(Color.BLACK);
        title.setBackgroundColor(Color.LTGRAY);
        title.setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        removeAllViews();
        addView(title, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
        listener.onAdLoaded();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        deliver();
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
