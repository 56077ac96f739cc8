/*
 * Coordinates interstitial ads across the Facebook, AdMob and ADT wrappers, which report back to
 * this single listener with type 0, 1 or 2. Both preLoad and showAd build placement ids from the
 * comma-separated config and the strategy bean, bind this object as each wrapper's listener, and
 * then either load Facebook or load ADT, depending on AdConfig.s_open_adt. If ADT is used,
 * TSAdProxy is initialised first when needed. Load callbacks record m_ad_ready and m_ad_type. A
 * Facebook failure falls through to loading AdMob, and an ADT failure reloads ADT. m_is_first_load
 * switches showing from "show what is already cached" to "load now and show as soon as it loads".
 */
package com.dalnevan.ads.sdk.Strategy;

import android.app.Activity;
import android.content.Context;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.CallBack.TSInterstitialAdListener;
import com.dalnevan.ads.sdk.CallBack.TSProxyCallBack;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class TSInterstitialAdCache implements TSInterstitialAdListener {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static TSInterstitialAdCache tsInterstitialAdCache = null;
    /**
     * Stays null when no interstitial id is configured; preLoad and showAd check this field alone
     * to decide whether to do anything.
     */
    private TSInterstitialAd_FB m_instl_fb = null;
    private TSInterstitialAd_AdMob m_instl_admob = null;
    private TSInterstitialAd_ADT m_instl_adt = null;
    /**
     * True until the first successful show; while true, onLoaded only records readiness and does
     * not show.
     */
    private boolean m_is_first_load = true;
    /**
     * -1 means nothing is loaded; otherwise 0 Facebook, 1 AdMob or 2 ADT, as passed in by the
     * wrapper callbacks.
     */
    private int m_ad_type = -1;
    private boolean m_ad_ready = false;
    /**
     * Slot 0 holds the Facebook placement and slot 1 the AdMob unit id, e.g. config "A,B" with a
     * blank bean placement gives ["A","B"].
     */
    private String[] m_placementId = new String[2];
    private TSPlacementIdBean mPlacementIdBean;
    /**
     * Last context given to preLoad or showAd; the callbacks cast it to Activity to post work with
     * runOnUiThread.
     */
    private Context mContext;

    public static TSInterstitialAdCache getInstance() {
        if (tsInterstitialAdCache == null) {
            tsInterstitialAdCache = new TSInterstitialAdCache();
        }
        return tsInterstitialAdCache;
    }

    /**
     * The three network wrappers are created only when the interstitial id config is non-empty;
     * without them preLoad and showAd do nothing.
     */
    private TSInterstitialAdCache() {
        if ((AdConfig.s_fb_interstitial_ad_id == null) || AdConfig.s_fb_interstitial_ad_id.equalsIgnoreCase("")) {
            OtherUtil.LogErr("s_fb_interstitial_ad_id == null");
        } else {
            m_instl_fb = TSInterstitialAd_FB.getInstance();
            m_instl_admob = TSInterstitialAd_AdMob.getInstance();
            m_instl_adt = TSInterstitialAd_ADT.getInstance();
        }
    }

    public void preLoad(Context context) {
        mContext = context;
        if (m_instl_fb == null) {
            return;
        }
        // The bean is looked up by the first config entry; a non-empty bean placement replaces
        // that entry for Facebook only.
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_interstitial_ad_id.split(",")[0]);
        if(mPlacementIdBean.getPlaceMent().equalsIgnoreCase("")){
            // copyOf pads to two slots, so config "A" gives ["A", null] and AdMob gets a null id.
            m_placementId = Arrays.copyOf(AdConfig.s_fb_interstitial_ad_id.split(","), 2);
        }else{
            m_placementId[0] = mPlacementIdBean.getPlaceMent();
            // With a single config entry, slot 1 keeps whatever value it held before (null at
            // first).
            if(AdConfig.s_fb_interstitial_ad_id.split(",").length>1) {
                m_placementId[1] = AdConfig.s_fb_interstitial_ad_id.split(",")[1];
            }
        }

        // Ids must be set before any loadAd, because each wrapper reads its stored id when it
        // builds a new ad object.
        m_instl_fb.setInstlAdListener(this,m_placementId[0]);
        m_instl_admob.setInstlAdListener(this,m_placementId[1]);
        m_instl_adt.setInstlAdListener(this,mPlacementIdBean.getAdtId());
        // With ADT off, only Facebook is requested here; AdMob is loaded only as the fallback in
        // onLoadErr.
        if(!AdConfig.s_open_adt) {
            if(m_instl_fb!=null)
                m_instl_fb.loadAd(mContext);
        }
        else {
            if(TSAdProxy.getInstance().isInited()){
                m_instl_adt.loadAd(mContext);
            }else {
                // Initialisation is asynchronous, so the load runs in onSuccess; onError does
                // nothing, and in that case no ad is requested.
                TSAdProxy.getInstance().init(context, new TSProxyCallBack() {
                    @Override
                    public void onSuccess() {
                        m_instl_adt.loadAd(mContext);
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
            }
        }

    }

    public void showAd(Context context) {
        mContext = context;
        if (m_instl_fb == null) {
            return;
        }
        OtherUtil.LogErr("interstitial id:",AdConfig.s_fb_interstitial_ad_id);
        // Resolves the ids the same way preLoad does, so showAd also works when preLoad was never
        // called.
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_interstitial_ad_id.split(",")[0]);
        if(mPlacementIdBean.getPlaceMent().equalsIgnoreCase("")){
            m_placementId = Arrays.copyOf(AdConfig.s_fb_interstitial_ad_id.split(","), 2);
        }else{
            m_placementId[0] = mPlacementIdBean.getPlaceMent();
            if(AdConfig.s_fb_interstitial_ad_id.split(",").length>1) {
                m_placementId[1] = AdConfig.s_fb_interstitial_ad_id.split(",")[1];
            }
        }
        m_instl_fb.setInstlAdListener(this,m_placementId[0]);
        m_instl_admob.setInstlAdListener(this,m_placementId[1]);

        // Unlike preLoad, the ADT id is rebound only when ADT is enabled.
        if(AdConfig.s_open_adt && m_instl_adt !=null){
            OtherUtil.LogErr("set adt id:",mPlacementIdBean.getAdtId());
            m_instl_adt.setInstlAdListener(this,mPlacementIdBean.getAdtId());
        }

        if(AdConfig.s_open_adt) {
            if(m_instl_adt != null){
                // Shows only an ADT ad that is already loaded, otherwise starts an ADT load. That
                // load is shown on arrival only once a prior show has cleared m_is_first_load. The
                // context must be an Activity.
                if (m_ad_ready && m_ad_type == 2)
                {
                    if (m_ad_ready && m_ad_type == 2) {
                        m_is_first_load = false;

                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                m_instl_adt.showAd(context);
                            }
                        });

                    }
                }else {
                    if(TSAdProxy.getInstance().isInited()){
                        m_instl_adt.loadAd(mContext);
                    }else {
                        TSAdProxy.getInstance().init(context, new TSProxyCallBack() {
                            @Override
                            public void onSuccess() {
                                m_instl_adt.loadAd(mContext);
                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });
                    }

                }
            }
        }
        else {
            if(m_instl_fb!=null){
                // Once a show has happened, every call starts a new Facebook load and onLoaded
                // shows it. Before that, only an ad cached by preLoad is shown. Trace: preLoad
                // loads FB, onLoaded sets ready/type 0, then showAd shows it and clears
                // m_is_first_load.
                if (!m_is_first_load)
                    m_instl_fb.loadAd(context);
                else {
                    if (m_ad_ready) {
                        m_is_first_load = false;

                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // m_ad_type picks whichever network finished loading, so an AdMob
                                // fallback ad is shown through the same path.
                                if (m_ad_type == 0)
                                    m_instl_fb.showAd();
                                else if (m_ad_type == 1)
                                    m_instl_admob.showAd();
                            }
                        });

                    }
                }
            }

        }
    }

    @Override
    public void onLoaded(Context context, int adType) {

        m_ad_ready = true;
        m_ad_type = adType;

        if (!m_is_first_load)
        {
            if(adType == 0)
                m_instl_fb.showAd();
            else if (adType == 1)
                m_instl_admob.showAd();
            else if (adType == 2)
                m_instl_adt.showAd(mContext);
        }


    }

    @Override
    public void onLoadErr(Context context, int adType, String errorMsg) {

        // Readiness is cleared for a failure from any network; an AdMob failure (type 1) is
        // neither retried nor followed by another fallback.
        m_ad_ready = false;
        m_ad_type = -1;

        if(AdConfig.s_open_adt && adType == 2 && mContext != null ){
            // 请求ADT广告错误后重新请求ADT广告（错误码2002、2003除外）
            if(errorMsg.equalsIgnoreCase("2002") || errorMsg.equalsIgnoreCase("2003")){

            }else {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // An exception from the reload is reported as an analytics event carrying
                        // its message, not rethrown.
                        try {
                            m_instl_adt.loadAd(mContext);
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
                });
            }

        }

        // The AdMob load uses m_placementId[1], as resolved in the latest preLoad or showAd.
        if(adType == 0 && mContext != null)
        {
            // 请求facebook广告错误后请求AdMob广告
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        m_instl_admob.loadAd(mContext);
                    }catch (Exception e){
                        e.printStackTrace();
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("msg",e.getLocalizedMessage());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        OtherUtil.LogErr(e.getLocalizedMessage());
                        DotUtil.sendEventWithExtra("interstitial_ad_load_error",jsonObj);
                    }

                }
            });



        }

    }

    @Override
    public void onAdDimiss(Context context, int adType) {
        m_ad_ready = false;
        m_ad_type = -1;
    }
}
