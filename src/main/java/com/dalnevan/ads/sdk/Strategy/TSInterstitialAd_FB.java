/*
 * Wraps one Facebook Audience Network interstitial using type 0, with the same singleton and
 * listener pattern as the other network wrappers. Each loadAd creates a new ad object for the
 * stored placement id. It forwards load success and dismissal to the listener. Errors are
 * forwarded as the string "0", which makes the cache fall back to AdMob. Error code 6003 is the
 * exception: it produces neither a callback nor a log line.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalnevan.ads.sdk.CallBack.TSInterstitialAdListener;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook interstitial ad
 */
public class TSInterstitialAd_FB {
    private InterstitialAd mInstlAd = null;
    /**
     * Holds the single instance that getInstance returns.
     */
    private static TSInterstitialAd_FB tsInterstitialAd_fb;
    /**
     * Passed to the ad constructor, so it must be set through setInstlAdListener before loadAd.
     */
    private String mInstlAdId = "";
    private TSInterstitialAdListener mInstlListener = null;

    public static TSInterstitialAd_FB getInstance() {
        if (tsInterstitialAd_fb == null) {
            tsInterstitialAd_fb = new TSInterstitialAd_FB();
        }
        return tsInterstitialAd_fb;
    }

    public void setInstlAdListener(TSInterstitialAdListener l, String id) {
        mInstlListener = l;
        mInstlAdId = id;
        OtherUtil.LogErr("set instl fb:"+mInstlAdId);
    }

    public void loadAd(final Context context) {
        // The placement is fixed when the object is built; a later id change takes effect only on
        // the next loadAd.
        mInstlAd = new InterstitialAd(context, mInstlAdId);

        mInstlAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // For code 6003 the listener is not told, so m_ad_ready stays unchanged and no
                // AdMob fallback is started.
                if(adError.getErrorCode() == 6003)
                {
                }else {
                    if (mInstlListener != null)
                        mInstlListener.onLoadErr(context,0,"0");
                    OtherUtil.LogErr("load interstitial fb error code:" + adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (mInstlListener != null)
                    mInstlListener.onLoaded(context,0);
                OtherUtil.LogErr("load interstitial fb ad ready");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(mInstlListener != null)
                    mInstlListener.onAdDimiss(context,0);
            }
        });

        // 加载广告
        OtherUtil.LogErr("start load interstitial fb ad:"+mInstlAdId);
        mInstlAd.loadAd();
    }

    public void showAd() {

        try {
            // The isAdLoaded guard makes an early call do nothing instead of throwing.
            if ((mInstlAd != null) && mInstlAd.isAdLoaded()) {
                mInstlAd.show();
                OtherUtil.LogErr("show interstitial fb ad");
            }
        }catch (Exception e){
            // Exceptions are reported as an analytics event carrying their message.
            e.printStackTrace();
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
