/*
 * Wraps one ADT interstitial. setInstlAdListener stores the listener and id, and loadAd builds a
 * fresh ad object from that id. The wrapper forwards ready, fail and close as onLoaded, onLoadErr
 * and onAdDimiss with type 2, passing the SDK's failure message unchanged. showAd shows the most
 * recently built ad object.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAd;
import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAdListener;
import com.dalnevan.ads.sdk.CallBack.TSInterstitialAdListener;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ADT interstitial ad
 */
public class TSInterstitialAd_ADT {
    private InterstitialAd mInstlAd = null;
    /**
     * Holds the single instance that getInstance returns.
     */
    private static TSInterstitialAd_ADT tsInterstitialAd_fb;
    /**
     * Empty until setInstlAdListener runs, so loadAd must be called after it.
     */
    private String mInstlAdId = "";
    private TSInterstitialAdListener mInstlListener = null;

    public static TSInterstitialAd_ADT getInstance() {
        if (tsInterstitialAd_fb == null) {
            tsInterstitialAd_fb = new TSInterstitialAd_ADT();
        }
        return tsInterstitialAd_fb;
    }

    public String getAdtAdId() {
        return mInstlAdId;
    }

    public void setInstlAdListener(TSInterstitialAdListener l, String id) {
        mInstlListener = l;
        mInstlAdId = id;
        OtherUtil.LogErr("set instl adt:"+mInstlAdId);
    }

    public void loadAd(final Context context) {
        // Each load replaces the previous ad object, so showAd only ever reaches the latest
        // request.
        mInstlAd = new InterstitialAd(context, mInstlAdId);

        mInstlAd.setListener(new InterstitialAdListener() {
            @Override
            public void onADReady() {
                if (mInstlListener != null)
                    mInstlListener.onLoaded(context,2);
                OtherUtil.LogErr("load interstitial adt ad ready");
            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onADFail(String msg) {
                // The raw message is passed on, because the cache compares it with specific codes
                // to decide whether to reload.
                if (mInstlListener != null)
                    mInstlListener.onLoadErr(context,2,msg);
                OtherUtil.LogErr("load interstitial adt error msg:" + msg);
            }

            @Override
            public void onADClose() {
                if(mInstlListener != null)
                    mInstlListener.onAdDimiss(context,2);
            }
        });

        // 加载广告
        OtherUtil.LogErr("start load interstitial adt ad:"+mInstlAdId);
        mInstlAd.loadAd(context);
    }

    /**
     * There is no readiness check here; the cache calls this only when its own flags say an ADT ad
     * is ready, and any exception is reported as an analytics event.
     */
    public void showAd(Context context) {

        try {
            if (mInstlAd != null) {
                mInstlAd.show(context);
                OtherUtil.LogErr("show interstitial adt ad");
            }
        }catch (Exception e){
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
