package com.dalnevan.ads.sdk.Utils;

/**
 * The app's ad ids. The native and interstitial ids are "facebookId,admobId": the Facebook id is
 * tried first and also keys the placement's entry in the ad settings, the AdMob id is the
 * fallback.
 */
public class AdConfig {
    public static String s_fb_interstitial_ad_id = "drums_fb_interstitial,drums_admob_interstitial";
    public static String s_fb_inner_ad_id = "drums_fb_inner,drums_admob_inner";
    public static String s_fb_splash_ad_id = "drums_fb_splash,drums_admob_splash";
    public static String s_fb_video_ad_id = "drums_fb_video";
    public static String s_admob_banner_ad_id = "drums_admob_banner";

    // With ADT on, the interstitial and native ads come from ADT instead, with the ADT id of the
    // placement's settings.
    public static boolean s_open_adt = false;
}
