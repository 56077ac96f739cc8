/*
 * Wraps one AdMob interstitial with the same singleton and listener pattern as the other network
 * wrappers, using type 1. loadAd builds a new ad object with the stored unit id and sends a
 * default request. Load, failure and close are forwarded to the listener. A failure is reported as
 * the fixed string "1", and the numeric error code is only logged.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnevan.ads.sdk.CallBack.TSInterstitialAdListener;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdMob interstitial ad
 */
public class TSInterstitialAd_AdMob {
    private InterstitialAd mInstlAd = null;
    /**
     * Holds the single instance that getInstance returns.
     */
    private static TSInterstitialAd_AdMob tsInterstitialAd_admob;
    /**
     * Read by loadAd at call time, so setInstlAdListener must come first.
     */
    private String mInstlAdId = "";
    private TSInterstitialAdListener mInstlListener = null;

    public static TSInterstitialAd_AdMob getInstance() {
        if (tsInterstitialAd_admob == null) {
            tsInterstitialAd_admob = new TSInterstitialAd_AdMob();
        }
        return tsInterstitialAd_admob;
    }

    public void setInstlAdListener(TSInterstitialAdListener l, String id) {
        mInstlListener = l;
        mInstlAdId = id;
        OtherUtil.LogErr("set instl admob:"+mInstlAdId);
    }

    public void loadAd(final Context context) {
        // A new ad object is made for each load; the previous one is discarded.
        mInstlAd = new InterstitialAd(context);
        mInstlAd.setAdUnitId(mInstlAdId);
        mInstlAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (mInstlListener != null)
                    mInstlListener.onLoaded(context,1);
                OtherUtil.LogErr("load interstitial admob ad ready");
            }

            @Override
            public void onAdFailedToLoad(int code) {
                if (mInstlListener != null)
                    mInstlListener.onLoadErr(context,1,"1");
                OtherUtil.LogErr("load interstitial admob error code:" + code);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if(mInstlListener != null)
                    mInstlListener.onAdDimiss(context,1);
            }
        });

        // 加载广告
        OtherUtil.LogErr("start load interstitial admob ad:"+mInstlAdId);
        // A default request with no extra targeting.
        mInstlAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {

        try {
            // The isLoaded guard makes a call made before loading finishes a silent no-op.
            if ((mInstlAd != null) && mInstlAd.isLoaded()) {
                mInstlAd.show();
                OtherUtil.LogErr("show interstitial admob ad");
            }
        }catch (Exception e){
            // Exceptions are reported as an analytics event carrying their message.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("msg",e.getLocalizedMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            DotUtil.sendEventWithExtra("interstitial_ad_load_error",jsonObj);
        }

    }
}
