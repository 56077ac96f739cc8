/*
 * Checks the rules the ad library follows when a load fails, when a limit is reached and when one
 * show follows another. Each test drives TSAdProxy, the ad caches and the ad views from the
 * activity that AdTestBase builds for it. A test sets AdConfig fields or stored counters first,
 * then runs the main looper with idle or idleFor. It uses waitFor where TSAdProxy moves work off
 * the main thread. Results are read from the latest dialog's title, from view children or from
 * private fields read by reflection. AdTestBase puts the shipped ids back after each test, so a
 * test may change them freely.
 */
package com.dalnevan.ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAdListener;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAdCache;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAd_ADT;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAd_AdMob;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAd_FB;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Views.TSBannerAdViewEx;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdView;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdViewEx;
import com.dalnevan.ads.sdk.Views.TSInstlNativeAdView;
import com.dalnevan.ads.sdk.Views.TSInstlNativeAdViewEx;
import com.dalnevan.ads.sdk.Views.TSSplashNativeAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.laicheng.drums.rock.musicgam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The rules the ad features rest on: fallbacks, retries, countdowns, caps, swaps and rotation. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest extends AdTestBase {

    @Test
    public void interstitial_facebookErrorFallsBackToAdMob() throws Exception {
        // The id before the comma is empty, and the one after it names the AdMob ad this test
        // expects to see once the first load has failed.
        AdConfig.s_fb_interstitial_ad_id = ",drums_admob_interstitial";
        // onCreate preloads the interstitial, and idle lets that load finish before the show is
        // asked for.
        TSAdProxy.getInstance().onCreate(activity);
        idle();
        TSAdProxy.getInstance().showInterstitialAd(activity);
        // showInterstitialAd hands its work to another thread that posts back, so one idle is not
        // enough and the test polls instead.
        waitFor(() -> "Ad drums_admob_interstitial".equals(shownAdDialog()));
    }

    @Test
    public void interstitial_aSingleIdShowsFacebookAndNoIdShowsNothing() throws Exception {
        AdConfig.s_fb_interstitial_ad_id = "drums_fb_interstitial";
        TSAdProxy.getInstance().onCreate(activity);
        idle();
        // This shows straight from the cache after the preload, so the dialog is already up when
        // the assert runs, with no idle in between.
        TSInterstitialAdCache.getInstance().showAd(activity);
        assertEquals("Ad drums_fb_interstitial", shownAdDialog());

        // This resets the singletons and the activity within the test, and clears the dialog
        // record so the first ad's dialog cannot be read as the second result.
        freshAds();
        ShadowAlertDialog.reset();
        AdConfig.s_fb_interstitial_ad_id = "";
        TSAdProxy.getInstance().onCreate(activity);
        TSInterstitialAdCache.getInstance().showAd(activity);
        // With an empty id list, nothing is shown even after the looper has run.
        idle();
        assertNull(shownAdDialog());
    }

    @Test
    public void interstitial_facebookError6003DoesNotFallBack() {
        TSAdProxy.getInstance().onCreate(activity);
        // This reaches the Facebook ad's private listener and reports error 6003 to it directly,
        // as the ad SDK would.
        Object fbAd = field(TSInterstitialAd_FB.getInstance(), "mInstlAd");
        ((AdListener) field(fbAd, "listener")).onError((Ad) fbAd, new AdError(6003, "too many requests"));
        idle();
        // AdMob's mInstlAd is still null, which shows that no fallback load was started for this
        // code.
        assertNull(field(TSInterstitialAd_AdMob.getInstance(), "mInstlAd"));
    }

    @Test
    public void adtInterstitial_reloadsAfterAnErrorExcept2002And2003() {
        AdConfig.s_open_adt = true;
        TSAdProxy.getInstance().onCreate(activity);
        idle();
        Object loaded = field(TSInterstitialAd_ADT.getInstance(), "mInstlAd");
        // Codes 2002 and 2003 leave the very same ad object in place, so no reload happened.
        for (String code : new String[]{"2002", "2003"}) {
            ((InterstitialAdListener) field(loaded, "listener")).onADFail(code);
            idle();
            assertSame(loaded, field(TSInterstitialAd_ADT.getInstance(), "mInstlAd"));
        }
        ((InterstitialAdListener) field(loaded, "listener")).onADFail("1001");
        idle();
        assertNotSame(loaded, field(TSInterstitialAd_ADT.getInstance(), "mInstlAd"));
    }

    @Test
    public void adt_interstitialPopupAndSplashLoadFromAdtWhenTurnedOn() throws Exception {
        AdConfig.s_open_adt = true;
        TSAdProxy.getInstance().onCreate(activity);
        idle();
        TSAdProxy.getInstance().showInterstitialAd(activity);
        waitFor(() -> "Ad drums_adt_interstitial".equals(shownAdDialog()));

        // The pop-up path also takes its ad from ADT, so its title names the ADT interstitial.
        TSAdProxy.getInstance().showAD(activity);
        idle();
        assertEquals("Ad drums_adt_interstitial", popupTitle());

        // The splash view is built from an attribute set, as inflation would build it, and it
        // starts its own load. After idle, its listener has been called exactly once.
        TSSplashNativeAdView splash = new TSSplashNativeAdView(activity, Robolectric.buildAttributeSet().build());
        Calls loaded = new Calls();
        splash.setOnAdLoadFinishListener(() -> loaded.onSuccess());
        idle();
        assertEquals("[success]", loaded.calls.toString());
        TextView title = splash.findViewById(R.id.cdts_splash_ad_title);
        assertEquals("Ad drums_adt_splash", title.getText().toString());
    }

    @Test
    public void networkErrors_bannerAndSplashStayEmptyAndTheVideoListenerIsTold() throws Exception {
        // Each placement gets an unusable id: an empty banner id, a splash id with no ADT entry,
        // and an empty video id.
        AdConfig.s_admob_banner_ad_id = "";
        TSBannerAdViewEx banner = new TSBannerAdViewEx(activity, Robolectric.buildAttributeSet().build());
        AdConfig.s_open_adt = true;
        // No settings entry for this placement, so no ADT id.
        AdConfig.s_fb_splash_ad_id = "drums_fb_unknown";
        TSSplashNativeAdView splash = new TSSplashNativeAdView(activity, Robolectric.buildAttributeSet().build());
        AdConfig.s_fb_video_ad_id = "";
        Calls video = new Calls();
        listenForVideo(video);
        TSAdProxy.getInstance().showVideoAd(activity);
        idle();
        // Neither view gets a child, the video listener hears exactly one loadErr and no ad dialog
        // opens.
        assertEquals(0, banner.getChildCount());
        assertEquals(0, splash.getChildCount());
        assertEquals("[loadErr]", video.calls.toString());
        assertNull(shownAdDialog());
    }

    @Test
    public void popup_closeButtonAndBackKeyWaitForTheirCountdowns() {
        // The close button and the back key follow two countdowns. At 1500 ms the close label
        // reads 2 and back is ignored. At 2500 ms the button is still not clickable. At 3000 ms it
        // is clickable and its label is empty.
        TSAdProxy.getInstance().showAD(activity);
        idle();
        Dialog dialog = popup();
        TextView close = dialog.findViewById(R.id.cdts_ad_close);
        idleFor(1500);
        assertEquals("2", close.getText().toString());
        pressBack(dialog);
        assertTrue(dialog.isShowing());
        idleFor(1000);
        assertFalse(close.isClickable());
        idleFor(500);
        assertTrue(close.isClickable());
        assertEquals("", close.getText().toString());
        close.performClick();
        assertFalse(dialog.isShowing());

        // For a new pop-up, back closes it once 2000 ms have passed.
        TSAdProxy.getInstance().showAD(activity);
        idle();
        dialog = popup();
        idleFor(2000);
        pressBack(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void popup_secondShowIsAnInterstitialAndThirdAVideo() throws Exception {
        TSAdProxy.getInstance().onCreate(activity);
        TSInstlNativeAdView view = TSInstlNativeAdView.getInstance();
        // preLoadAd with false shows the pop-up as soon as it loads. The first ShowPopViewAd shows
        // it again, the second switches to an interstitial dialog and the third to a video dialog.
        view.preLoadAd(activity, false);
        for (int shown = 1; shown <= 2; shown++) {
            idle();
            assertEquals("Ad drums_fb_interstitial", popupTitle());
            // Waiting 2000 ms lets back close the pop-up before the next show is asked for.
            idleFor(2000);
            pressBack(popup());
            view.ShowPopViewAd(activity);
        }
        waitFor(() -> "Ad drums_fb_interstitial".equals(shownAdDialog()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        view.ShowPopViewAd(activity);
        idle();
        assertEquals("Ad drums_fb_video", shownAdDialog());
    }

    @Test
    public void innerAd_showTimesCapStopsLoadingAndSwapsToInterstitialThenVideo() throws Exception {
        TSAdProxy.getInstance().onCreate(activity);
        TSInnerNativeAdView view = TSInnerNativeAdView.getInstance();
        // A stored show count of 5 stops the preload, so no ad becomes ready. A count of 4 lets it
        // load.
        SharedPref.setInt(activity, "INNER_AD_SHOW_TIMES", 5);
        view.preLoadAd(activity, true);
        idle();
        assertFalse(view.isAdReady());
        SharedPref.setInt(activity, "INNER_AD_SHOW_TIMES", 4);
        view.preLoadAd(activity, true);
        idle();
        assertTrue(view.isAdReady());

        // From a count of 2, two calls to showInnerAd give an interstitial and then a video. Each
        // adds one, so the count goes 2 to 3 to 4.
        SharedPref.setInt(activity, "INNER_AD_SHOW_TIMES", 2);
        view.showInnerAd(activity);
        waitFor(() -> "Ad drums_fb_interstitial".equals(shownAdDialog()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        view.showInnerAd(activity);
        idle();
        assertEquals("Ad drums_fb_video", shownAdDialog());
        assertEquals(4, SharedPref.getInt(activity, "INNER_AD_SHOW_TIMES", 0));
    }

    @Test
    public void popup_afterAnAdMobFallbackTheNextLoadIsAdMobThenFacebookAgain() {
        // The shipped ids are kept so that only the first show sees the list with the empty first
        // id.
        String ids = AdConfig.s_fb_interstitial_ad_id;
        AdConfig.s_fb_interstitial_ad_id = ",drums_admob_interstitial";
        // The expected titles are AdMob for the first show, AdMob again for the next one with the
        // shipped ids, then Facebook.
        for (String title : new String[]{"Ad drums_admob_interstitial", "Ad drums_admob_interstitial", "Ad drums_fb_interstitial"}) {
            TSAdProxy.getInstance().showAD(activity);
            idle();
            assertEquals(title, popupTitle());
            AdConfig.s_fb_interstitial_ad_id = ids;
            // 3000 ms is past the back countdown, so pressBack really closes each pop-up.
            idleFor(3000);
            pressBack(popup());
        }
    }

    @Test
    public void popup_showPopViewAdLoadsWithoutAPreloadAndShowsAPreloadedAd() {
        // With no preload, ShowPopViewAd loads the ad itself, and the pop-up appears once the
        // looper runs.
        new TSInstlNativeAdView().ShowPopViewAd(activity);
        idle();
        assertEquals("Ad drums_fb_interstitial", popupTitle());
        popup().dismiss();
        new TSInstlNativeAdViewEx().ShowPopViewAd(activity);
        idle();
        assertEquals("Ad drums_fb_interstitial", popupTitle());
        popup().dismiss();

        TSInstlNativeAdView view = new TSInstlNativeAdView();
        TSInstlNativeAdViewEx viewEx = new TSInstlNativeAdViewEx();
        // preLoadAd with true loads the ad without showing it, so ShowPopViewAd can show it at
        // once, with no idle in between.
        view.preLoadAd(activity, true);
        viewEx.preLoadAd(activity, true);
        idle();
        assertNull(popupTitle());
        view.ShowPopViewAd(activity);
        assertEquals("Ad drums_fb_interstitial", popupTitle());
        popup().dismiss();
        viewEx.ShowPopViewAd(activity);
        assertEquals("Ad drums_fb_interstitial", popupTitle());
    }

    @Test
    public void popup_aFailedAdtStartDoesNotBlockTheNextLoad() {
        AdConfig.s_open_adt = true;
        // Removing the manifest appKey makes the ADT start fail, so neither view shows anything.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        String appKey = metaData.getString("appKey");
        metaData.remove("appKey");
        TSInstlNativeAdView view = new TSInstlNativeAdView();
        TSInstlNativeAdViewEx viewEx = new TSInstlNativeAdViewEx();
        view.preLoadAd(activity, false);
        viewEx.preLoadAd(activity, false);
        idle();
        assertNull(popupTitle());

        // With the key back, each view's next preload shows the ADT ad, so the failed start left
        // nothing that blocks it.
        metaData.putString("appKey", appKey);
        view.preLoadAd(activity, false);
        idle();
        assertEquals("Ad drums_adt_interstitial", popupTitle());
        popup().dismiss();
        viewEx.preLoadAd(activity, false);
        idle();
        assertEquals("Ad drums_adt_interstitial", popupTitle());
    }

    @Test
    public void innerAd_showInnerAdWithNothingReadyShowsTheAdMobOrAdtAdItLoads() {
        // Each Supplier builds a new view on every call, so each round starts with no ready ad.
        Supplier<Consumer<Context>> inner = () -> new TSInnerNativeAdView()::showInnerAd;
        Supplier<Consumer<Context>> innerEx = () -> new TSInnerNativeAdViewEx()::showInnerAd;
        for (Supplier<Consumer<Context>> view : Arrays.asList(inner, innerEx)) {
            // Resetting the stored show count keeps the cap out of this test.
            SharedPref.setInt(activity, "INNER_AD_SHOW_TIMES", 0);
            // With ADT off and an empty first id, the AdMob inner ad is loaded and shown.
            AdConfig.s_fb_inner_ad_id = ",drums_admob_inner";
            AdConfig.s_open_adt = false;
            view.get().accept(activity);
            idle();
            assertEquals("Ad drums_admob_inner", popupTitle());
            popup().dismiss();

            // With ADT on, the ADT inner ad is shown even though a Facebook id is set.
            AdConfig.s_fb_inner_ad_id = "drums_fb_inner,drums_admob_inner";
            AdConfig.s_open_adt = true;
            view.get().accept(activity);
            idle();
            assertEquals("Ad drums_adt_inner", popupTitle());
            popup().dismiss();
        }
    }
}
