/*
 * Keeps one static instance of each popup native ad view, created on first use. Each show call
 * reuses its view and calls preLoadAd(context, false) on it. clearCache drops both instances, so
 * the next call builds fresh views.
 */
package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.dalnevan.ads.sdk.Views.TSInstlNativeAdView;
import com.dalnevan.ads.sdk.Views.TSInstlNativeAdViewEx;

public class TSPopNativeAdCache {
    private static TSInstlNativeAdView s_popad_view = null;
    private static TSInstlNativeAdViewEx s_popad_view_ex = null;
    /**
     * Synchronized on the class, so concurrent first calls build only one view.
     */
    public synchronized static void showPopViewAd(Context context){
        if (s_popad_view == null)
            s_popad_view = new TSInstlNativeAdView();
        s_popad_view.preLoadAd(context, false);
    }


    public synchronized static void showPopViewAdForMultiActivity(Context context){
        if (s_popad_view_ex == null)
            s_popad_view_ex = new TSInstlNativeAdViewEx();
        s_popad_view_ex.preLoadAd(context, false);
    }



    public static void clearCache(){
        s_popad_view = null;

        s_popad_view_ex = null;

    }


}
