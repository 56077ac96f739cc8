// Stand-in for ADT: what an interstitial tells its listener.
package com.aiming.mdt.sdk.ad.interstitialAd;

public interface InterstitialAdListener {
    void onADReady();

    void onADClick();

    void onADFail(String msg);

    void onADClose();
}
