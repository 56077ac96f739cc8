package com.dalnevan.ads.sdk.Strategy;

import com.facebook.ads.RewardedVideoAd;

/**
 * Holds the rewarded video of TSVideoAdCache while it loads or shows, so it can be released.
 */
public class TSVideoAdCacheEx {
    static RewardedVideoAd s_video_ad = null;

    /**
     * Frees the held video; the next showVideoAd loads a new one.
     */
    public static void destroy() {
        if (s_video_ad != null) {
            s_video_ad.destroy();
            s_video_ad = null;
        }
    }
}
