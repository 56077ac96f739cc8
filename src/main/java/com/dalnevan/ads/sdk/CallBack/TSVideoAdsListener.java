package com.dalnevan.ads.sdk.CallBack;

/**
 * Told by TSVideoAdCache about the rewarded video that showVideoAd loads and shows.
 */
public interface TSVideoAdsListener {
    // The video could not be loaded, so nothing was shown.
    void onVideoAdLoadErr(String errorMsg);

    // The video was watched to the end: the reward is earned.
    void onVideoAdCompleted();

    void onVideoAdClosed();
}
