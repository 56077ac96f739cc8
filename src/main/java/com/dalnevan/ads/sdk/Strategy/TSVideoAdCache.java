/*
 * Loads a Facebook rewarded video on request and shows it the moment it arrives, reporting each
 * step to the log and to one static listener. The slot TSVideoAdCacheEx.s_video_ad is both the
 * busy flag and the identity check: showVideoAd fills it before loading, and onError and
 * onRewardedVideoClosed empty it through destroy, which lets the next call start again. onError
 * and onAdLoaded compare their own video with the slot, so a video that has been released or
 * replaced is ignored.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.dalnevan.ads.sdk.CallBack.TSVideoAdsListener;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook rewarded video: showVideoAd loads one and shows it as soon as it arrives, and the
 * listener hears how it went. The video is held in TSVideoAdCacheEx until it fails or is closed.
 */
public class TSVideoAdCache {
    /**
     * Event names passed to DotUtil, which writes them to the log.
     */
    private static final String video_ad_request = "video_ad_request";
    private static final String video_ad_loaded = "video_ad_loaded";
    private static final String video_ad_load_error = "video_ad_load_error";
    private static final String video_ad_show = "video_ad_show";

    // Set from TSAdProxy's own thread, so volatile.
    private static volatile TSVideoAdsListener s_listener = null;

    /**
     * One listener at a time: a later call replaces the earlier one, and null silences every
     * callback.
     */
    public static void setListener(TSVideoAdsListener listener) {
        s_listener = listener;
    }

    /**
     * While a video is loading or showing, a further call does nothing.
     */
    public static void showVideoAd(Context context) {
        if (TSVideoAdCacheEx.s_video_ad != null) {
            OtherUtil.LogErr("video ad is loading or showing");
            return;
        }

        final RewardedVideoAd videoAd = new RewardedVideoAd(context, AdConfig.s_fb_video_ad_id);
        // Stored before the listener is set and loadAd is called, so a second showVideoAd during
        // the load already finds the slot taken and returns.
        TSVideoAdCacheEx.s_video_ad = videoAd;
        videoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A video released by TSVideoAdCacheEx.destroy has nobody left to tell.
                if (TSVideoAdCacheEx.s_video_ad != videoAd) {
                    return;
                }
                // Released before the listener is told, so onVideoAdLoadErr may call showVideoAd
                // again and start a fresh load.
                TSVideoAdCacheEx.destroy();
                OtherUtil.LogErr("load video ad err code:", adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                // The error code and message go into the event's extras; if a put fails it is only
                // printed, and the event is still sent.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(video_ad_load_error, jsonObj);
                if (s_listener != null) {
                    s_listener.onVideoAdLoadErr(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The same guard as in onError: a video that loads after its release is not shown.
                if (TSVideoAdCacheEx.s_video_ad != videoAd) {
                    return;
                }
                OtherUtil.LogErr("load video ad ready");
                DotUtil.sendEvent(video_ad_loaded);
                // Shown as soon as it loads, and the slot keeps it until it is closed.
                videoAd.show();
                DotUtil.sendEvent(video_ad_show);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                // There is no slot check and no release here; the video stays held until
                // onRewardedVideoClosed.
                if (s_listener != null) {
                    s_listener.onVideoAdCompleted();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // As in onError, the release comes first so the listener can ask for the next
                // video at once.
                TSVideoAdCacheEx.destroy();
                if (s_listener != null) {
                    s_listener.onVideoAdClosed();
                }
            }
        });

        OtherUtil.LogErr("start load video ad:", AdConfig.s_fb_video_ad_id);
        DotUtil.sendEvent(video_ad_request);
        // loadAd comes last, after the listener is in place, so no callback can arrive unhandled.
        videoAd.loadAd();
    }
}
