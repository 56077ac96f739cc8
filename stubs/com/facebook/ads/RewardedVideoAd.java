// Stand-in for Facebook Audience Network: a rewarded video, shown as a plain dialog.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends BaseAd {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Closing the dialog reports the video completed, then closed. False when no ad is waiting. */
    public boolean show() {
        return showDialog(() -> {
            // The listener may destroy this ad when told of the completion.
            RewardedVideoAdListener l = (RewardedVideoAdListener) listener;
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
        });
    }
}
