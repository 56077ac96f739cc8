/*
 * Uses each feature of the ad library once through its public entry points: TSAdProxy, the ad
 * views and OtherUtil. Each test runs on the new activity and cleared singletons that AdTestBase
 * sets up. Tests load and show ads, then check dialog titles, view children and stored counters.
 * They also check the callbacks recorded by Calls and the intents the shadowed activity records as
 * started.
 */
package com.dalnevan.ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Views.TSBannerAdViewEx;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdView;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdViewEx;
import com.dalnevan.ads.sdk.Views.TSSplashNativeAdView;
import com.drabetor.simpledrumsrock.MainActivity;
import com.google.android.gms.ads.AdView;
import com.laicheng.drums.rock.musicgam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

/** One test per feature of the ad library, through TSAdProxy and the views. */
@RunWith(RobolectricTestRunner.class)
public class TSAdProxyTest extends AdTestBase {

    @Test
    public void init_startsAdtWithTheManifestAppKey() {
        Calls result = new Calls();
        // The manifest's appKey lets the start succeed, so the listener hears success and isInited
        // turns true.
        TSAdProxy.getInstance().init(activity, result);
        idle();
        assertEquals("[success]", result.calls.toString());
        assertTrue(TSAdProxy.getInstance().isInited());

        // After destroy and with the appKey gone, a second init adds error to the same list and
        // leaves isInited false.
        TSAdProxy.getInstance().destroy();
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.remove("appKey");
        TSAdProxy.getInstance().init(activity, result);
        idle();
        assertEquals("[success, error]", result.calls.toString());
        assertFalse(TSAdProxy.getInstance().isInited());
    }

    @Test
    public void interstitial_preloadedByOnCreateThenShown() throws Exception {
        // This notes the threads that exist before the show, so the test can later check that the
        // worker thread has ended.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        TSAdProxy.getInstance().onCreate(activity);
        idle();
        TSAdProxy.getInstance().showInterstitialAd(activity);
        waitFor(() -> "Ad drums_fb_interstitial".equals(shownAdDialog()));
        // The thread that showInterstitialAd hands the work to ends once it is done.
        waitFor(() -> before.containsAll(Thread.getAllStackTraces().keySet()));
    }

    @Test
    public void popupNativeAd_loadsAndShowsFullScreen() {
        TSAdProxy.getInstance().showAD(activity);
        idle();
        assertEquals("Ad drums_fb_interstitial", popupTitle());
        // 3000 ms is long enough for the close button to become clickable.
        idleFor(3000);
        popup().findViewById(R.id.cdts_ad_close).performClick();
        assertNull(popupTitle());

        // showAdForMultiActivity leads to the same pop-up as showAD.
        TSAdProxy.getInstance().showAdForMultiActivity(activity);
        idle();
        assertEquals("Ad drums_fb_interstitial", popupTitle());
    }

    @Test
    public void innerNativeAd_preloadedThenShown() {
        // preLoadAd with true only loads, so nothing shows until showInnerAd, which shows at once.
        TSInnerNativeAdView.getInstance().preLoadAd(activity, true);
        idle();
        assertNull(popupTitle());
        TSInnerNativeAdView.getInstance().showInnerAd(activity);
        assertEquals("Ad drums_fb_inner", popupTitle());
        // The stored count starts at 0 in a new test, so one show leaves it at 1.
        assertEquals(1, SharedPref.getInt(activity, "INNER_AD_SHOW_TIMES", 0));

        popup().dismiss();
        TSInnerNativeAdViewEx.getInstance().preLoadAd(activity, true);
        idle();
        assertNull(popupTitle());
        TSInnerNativeAdViewEx.getInstance().showInnerAd(activity);
        assertEquals("Ad drums_fb_inner", popupTitle());
    }

    @Test
    public void splashNativeAd_inflatedLoadsAndAttachesItsLayout() {
        TSSplashNativeAdView splash = new TSSplashNativeAdView(activity, Robolectric.buildAttributeSet().build());
        Calls result = new Calls();
        splash.setOnAdLoadFinishListener(() -> result.onSuccess());
        // No child is attached until the load has finished on the looper.
        assertEquals(0, splash.getChildCount());
        idle();
        assertEquals("[success]", result.calls.toString());
        TextView title = splash.findViewById(R.id.cdts_splash_ad_title);
        assertEquals("Ad drums_fb_splash", title.getText().toString());
        splash.destroy();
    }

    @Test
    public void videoAd_shownToTheListenerAndFreedByDeInit() throws Exception {
        Calls result = new Calls();
        // This waits until TSAdProxy has passed the listener on to the video cache, so no callback
        // is missed.
        listenForVideo(result);
        TSAdProxy.getInstance().showVideoAd(activity);
        idle();
        assertEquals("Ad drums_fb_video", shownAdDialog());
        // Dismissing the video dialog reports completed and then closed, in that order.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        assertEquals("[completed, closed]", result.calls.toString());

        ShadowAlertDialog.reset();
        TSAdProxy.getInstance().showVideoAd(activity);
        // A deInit between the show and the idle drops the pending video. A later show still
        // works.
        TSAdProxy.getInstance().deInit();
        idle();
        assertNull(shownAdDialog());
        TSAdProxy.getInstance().showVideoAd(activity);
        idle();
        assertEquals("Ad drums_fb_video", shownAdDialog());
    }

    @Test
    public void rateDialog_rateOpensTheStoreAndStopsTheStartDialog() {
        OtherUtil.showStartDialog(activity);
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the start dialog closes it without starting any activity.
        start.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(start.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TSAdProxy.getInstance().showRateDialog(activity);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // Rating opens the store page for this package.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // After rating, showStartDialog opens nothing new: the latest dialog is still the rate
        // dialog.
        OtherUtil.showStartDialog(activity);
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateCheck_offersTheStoreOnlyForANewerVersion() {
        // With the installed version code left as built, no dialog appears.
        TSAdProxy.getInstance().checkAppUpdate(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Setting the installed version code to 0 makes the check offer the update dialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
        TSAdProxy.getInstance().checkAppUpdate(activity);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cdts_update_title), shadowOf(update).getTitle().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void banner_showsItsAdAndWaitsWhileTheScreenIsPaused() {
        // The banner comes from MainActivity's real layout.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.create().start().resume();
        TSBannerAdViewEx banner = controller.get().findViewById(R.id.ad_banner_id);
        // Pausing before the looper runs keeps the banner empty. Only after resume does its AdView
        // arrive.
        controller.pause();
        idle();
        assertEquals(0, banner.getChildCount());
        controller.resume();
        idle();
        AdView adView = (AdView) banner.getChildAt(0);
        assertEquals("Ad drums_admob_banner", ((TextView) adView.getChildAt(0)).getText().toString());
    }

    @Test
    public void exitScreen_exitFinishesAndCancelGoesBackToTheStartScreen() {
        // This finishes the calling activity and starts TSExitActivity.
        TSAdProxy.getInstance().gotoExitActivity(activity);
        assertTrue(activity.isFinishing());
        Intent exitIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TSExitActivity.class.getName(), exitIntent.getComponent().getClassName());

        Activity exit = Robolectric.buildActivity(TSExitActivity.class, exitIntent).setup().get();
        // OK finishes the exit screen and starts nothing else.
        exit.findViewById(R.id.cdts_exit_ok).performClick();
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());

        exit = Robolectric.buildActivity(TSExitActivity.class, exitIntent).setup().get();
        // Cancel finishes the exit screen and starts MainActivity again.
        exit.findViewById(R.id.cdts_exit_cancel).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activityTracking_adsShowOnlyOnTheResumedActivity() throws Exception {
        TSAdProxy.getInstance().onCreate(activity);
        idle();
        // While the activity is paused, no interstitial appears, even after 300 ms and a looper
        // run.
        TSAdProxy.getInstance().onPause(activity);
        TSAdProxy.getInstance().showInterstitialAd(activity);
        Thread.sleep(300);
        idle();
        assertNull(shownAdDialog());

        // After onReume marks the activity as resumed, the same call shows the ad.
        TSAdProxy.getInstance().onReume(activity);
        TSAdProxy.getInstance().showInterstitialAd(activity);
        waitFor(() -> "Ad drums_fb_interstitial".equals(shownAdDialog()));
    }
}
