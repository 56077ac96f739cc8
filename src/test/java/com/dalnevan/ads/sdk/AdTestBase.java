/*
 * Gives every ad test the same starting point. Before each test it clears the static state of the
 * library's singletons and caches by reflection, builds a new activity and hands it to TSAdProxy.
 * After each test it restores the AdConfig ids captured when the class loaded and turns ADT off.
 * The helpers run the Robolectric main looper, poll for work finished on other threads, read the
 * latest dialog's title and read private fields. Tests can therefore see what the library did
 * without hooks of their own.
 */
package com.dalnevan.ads.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalnevan.ads.sdk.CallBack.TSProxyCallBack;
import com.dalnevan.ads.sdk.CallBack.TSVideoAdsListener;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAdCache;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAd_ADT;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAd_AdMob;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAd_FB;
import com.dalnevan.ads.sdk.Strategy.TSPopNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCacheEx;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdView;
import com.dalnevan.ads.sdk.Views.TSInnerNativeAdViewEx;
import com.dalnevan.ads.sdk.Views.TSInstlNativeAdView;
import com.dalnevan.ads.sdk.Views.TSInstlNativeAdViewEx;
import com.laicheng.drums.rock.musicgam.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Fresh ad singletons and the shipped AdConfig for every test, and the waits the ads need. */
abstract class AdTestBase {
    /**
     * These are read once, when the class loads and before any test has changed them.
     * shippedConfig uses the same index order.
     */
    private static final String[] IDS = {AdConfig.s_fb_interstitial_ad_id, AdConfig.s_fb_inner_ad_id,
            AdConfig.s_fb_splash_ad_id, AdConfig.s_fb_video_ad_id, AdConfig.s_admob_banner_ad_id};

    Activity activity;

    /** Records what the ad library reports, in order. */
    static class Calls implements TSProxyCallBack, TSVideoAdsListener {
        /**
         * Each callback adds one word to this list in the order it arrives, so a test can compare
         * the whole list as a string.
         */
        final List<String> calls = new ArrayList<>();

        public void onSuccess() { calls.add("success"); }
        public void onError(String message) { calls.add("error"); }
        public void onVideoAdLoadErr(String errorMsg) { calls.add("loadErr"); }
        public void onVideoAdCompleted() { calls.add("completed"); }
        public void onVideoAdClosed() { calls.add("closed"); }
    }

    @Before
    public void freshAds() throws Exception {
        // TSVideoAdCacheEx is reset through its own destroy rather than by the field sweep below.
        TSVideoAdCacheEx.destroy();
        for (Class<?> c : new Class<?>[]{TSAdProxy.class, TSInterstitialAdCache.class, TSInterstitialAd_FB.class,
                TSInterstitialAd_AdMob.class, TSInterstitialAd_ADT.class, TSPopNativeAdCache.class,
                TSInstlNativeAdView.class, TSInstlNativeAdViewEx.class, TSInnerNativeAdView.class,
                TSInnerNativeAdViewEx.class, TSAdStrategy.class, TSVideoAdCache.class, OtherUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static reference fields that are not final are nulled. Setting a static
                // final field this way throws, and a primitive cannot hold null, so static
                // primitives keep their values from one test to the next.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // setup takes the activity through create, start and resume, so it counts as the resumed
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As a caller does: the library reads its settings with the current activity.
        TSAdProxy.getInstance().setGolabContext(activity);
    }

    @After
    public void shippedConfig() {
        AdConfig.s_fb_interstitial_ad_id = IDS[0];
        AdConfig.s_fb_inner_ad_id = IDS[1];
        AdConfig.s_fb_splash_ad_id = IDS[2];
        AdConfig.s_fb_video_ad_id = IDS[3];
        AdConfig.s_admob_banner_ad_id = IDS[4];
        AdConfig.s_open_adt = false;
    }

    static void idle() {
        // This runs only the tasks that are due now. Delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // This moves the looper clock forward and runs each delayed task that falls due, which is
        // how the ad countdowns are tested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** For work that TSAdProxy hands to a thread of its own, which posts back to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This polls up to 500 times at 10 ms, about five seconds in all, and idles each round so
        // that tasks posted back from other threads run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Title of the showing stand-in interstitial or video dialog, else null. */
    static String shownAdDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing counts, so a dismissed ad reads as null.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getTitle()) : null;
    }

    static Dialog popup() {
        // This is the latest dialog of any kind, whether or not it is showing.
        return ShadowDialog.getLatestDialog();
    }

    /** Title of the showing native ad pop-up, else null. */
    static String popupTitle() {
        Dialog d = popup();
        // This gives null when no dialog exists or the dialog has no ad title view.
        TextView title = d == null ? null : (TextView) d.findViewById(R.id.cdts_ad_title);
        return title != null && d.isShowing() ? title.getText().toString() : null;
    }

    /** Sets the listener as a caller does; TSAdProxy hands it on from a thread of its own. */
    static void listenForVideo(TSVideoAdsListener listener) throws InterruptedException {
        TSAdProxy.getInstance().setVideoAdListener(listener);
        // The check is for this exact object in the static s_listener, not just any listener.
        waitFor(() -> field(TSVideoAdCache.class, "s_listener") == listener);
    }

    static void pressBack(Dialog d) {
        // Both a down and an up event are sent, as a real key press sends them.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A private field of target, or a static one when target is a Class. */
    static Object field(Object target, String name) {
        // For a Class, the field is read as static. get ignores its argument for a static field,
        // so passing the Class still works.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // The search walks up the superclasses, so fields declared in a parent class are found
        // too.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // This turns the checked exception into a test failure.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
