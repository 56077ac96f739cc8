package com.dalnevan.ads.sdk.CallBack;

import android.content.Context;

/**
 * Told by the interstitial wrappers. adType 0 is Facebook, 1 is AdMob and 2 is ADT.
 */
public interface TSInterstitialAdListener {
    void onLoaded(Context context, int adType);

    void onLoadErr(Context context, int adType, String errorMsg);

    void onAdDimiss(Context context, int adType);
}
