/*
 * Holds an AdMob banner inside a FrameLayout. Each constructor builds the AdView and requests an
 * ad at once. If loading fails, the frame stays empty, and the failure is logged and reported as
 * an event. The outcome of every load is written to the log through DotUtil.
 */
package com.dalnevan.ads.sdk.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdMob banner that starts loading as soon as it is created, for example inflated from XML. The
 * banner is added to this view once it has loaded. The activity passes on its onPause and
 * onResume.
 */
public class TSBannerAdViewEx extends FrameLayout {
    /**
     * Event names passed to DotUtil, which writes them to the log.
     */
    private final String banner_ad_request = "banner_ad_request";
    private final String banner_ad_loaded = "banner_ad_loaded";
    private final String banner_ad_load_error = "banner_ad_load_error";

    /**
     * Created in each constructor, so onPause and onResume always find it set.
     */
    private AdView mAdView;

    public TSBannerAdViewEx(Context context) {
        super(context);
        loadAd(context);
    }

    public TSBannerAdViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAd(context);
    }

    private void loadAd(Context context) {
        mAdView = new AdView(context);
        // The standard banner size, with the ad unit taken from AdConfig.
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(AdConfig.s_admob_banner_ad_id);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                OtherUtil.LogErr("banner ad ready");
                DotUtil.sendEvent(banner_ad_loaded);
                // onAdLoaded can run again when the banner refreshes; this check keeps addView
                // from adding a view that already has a parent, which would throw.
                if (mAdView.getParent() == null) {
                    addView(mAdView);
                }
            }

            // The int-code failure callback. The failure is only logged and reported, and no new
            // load is tried.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                OtherUtil.LogErr("load banner ad err code:", errorCode);
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(banner_ad_load_error, jsonObj);
            }
        });

        OtherUtil.LogErr("start load banner ad:", AdConfig.s_admob_banner_ad_id);
        DotUtil.sendEvent(banner_ad_request);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    public void onPause() {
        // Pauses the banner's work while the activity is paused; onResume restarts it.
        mAdView.pause();
    }

    public void onResume() {
        mAdView.resume();
    }
}
