/*
 * Shows one native ad in a full-screen dialog, loaded from one of three ad networks, and keeps a
 * persisted count of inner ads shown. showInnerAd is the entry point: it reads that count and may
 * hand the request to a video or interstitial ad through TSAdProxy; otherwise it shows an ad that
 * is already ready, or starts a load. preLoadAd picks the network: the adt SDK when
 * AdConfig.s_open_adt is set, otherwise Facebook first with AdMob as fallback, alternating through
 * m_loadAdmobCount. Each successful load rebuilds the dialog through initView, bumps the count and
 * binds the ad to the views, then shows the dialog unless the load was a preload. A Handler runs
 * the close countdown and the delays before the close view and back key work, and every dismissal
 * path tears down and preloads the next ad.
 */
package com.dalnevan.ads.sdk.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aiming.mdt.sdk.ad.nativead.MediaView;
import com.aiming.mdt.sdk.ad.nativead.NativeAdListener;
import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.squareup.picasso.Picasso;
import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.CallBack.TSProxyCallBack;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DeviceUtil;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.NetUtils;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSInnerNativeAdView {

    /**
     * Event names sent through DotUtil for each Facebook load stage: request, loaded and load
     * error; the AdMob and adt groups below follow the same pattern.
     */
    private final String inner_ad_request_fb = "inner_ad_request_fb";
    private final String inner_ad_loaded_fb = "inner_ad_loaded_fb";
    private final String inner_ad_load_error_fb = "inner_ad_load_error_fb";

    private final String inner_ad_request_admob = "inner_ad_request_admob";
    private final String inner_ad_loaded_admob = "inner_ad_loaded_admob";
    private final String inner_ad_load_error_admob = "inner_ad_load_error_admob";

    private final String inner_ad_request_adt = "inner_ad_request_adt";
    private final String inner_ad_loaded_adt = "inner_ad_loaded_adt";
    private final String inner_ad_load_error_adt = "inner_ad_load_error_adt";

    /**
     * Sent by showAdDialog when the dialog is shown, or when showing it throws.
     */
    private final String inner_ad_show = "inner_ad_show";
    private final String inner_ad_show_error = "inner_ad_show_error";

    /**
     * Shared instance returned by getInstance, created on its first call; all the state below is
     * meant to be reached through it.
     */
    private static TSInnerNativeAdView s_Inner_native_adview = null;

    // ----------------------------------------------------------------------------------------------\
    private NativeAd m_NativeAd;
    /**
     * Rebuilt by initView on each successful load, so it always holds the latest ad's layout;
     * popViewDismiss dismisses it.
     */
    private Dialog mPopDialog;
    private Context mContext;
    /**
     * Assigned by preLoadAd after the load has been started; the load callbacks show the dialog
     * only when this is false.
     */
    private boolean m_isPreload = false;
    /**
     * Set true by showAdDialog and cleared on dismissal, on show failures and by the AdMob and adt
     * load callbacks; read through isLoadingAd.
     */
    private boolean m_isLoadingAd = false;
    /**
     * True from a successful load until dismissal or failure; showInnerAd shows the dialog at once
     * when it is set.
     */
    private boolean m_isAdReady = false;
    private TSPlacementIdBean mPlacementIdBean;
    /**
     * Index 0 holds the Facebook placement and index 1 the AdMob one; preLoadAd may replace the
     * whole array with the split config, so its length is then the number of comma parts.
     */
    private String m_placementId[] = new String[2];
    /**
     * Count of 100 ms handler ticks before the close view becomes clickable; a getPTime of 2500
     * gives 25 ticks, about 2.5 s.
     */
    private int mCloseIconTime = 0;
    /**
     * Count of 100 ms ticks before the back key may dismiss the dialog, derived from getPBack_Time
     * the same way.
     */
    private int mBackKeyTime = 0;
    /**
     * Seconds left on the visible close countdown; showAdDialog resets it to 3 before each show.
     */
    private int mCloseTime = 3;

//  ----------------------------------------------------------------------------------------------\

    private FrameLayout ad_rootLayout;

    /**
     * Holds the ad content; for AdMob and adt ads it is moved inside the network's own ad view,
     * which is then added to ad_rootLayout.
     */
    private FrameLayout ad_frameLayout;
    private ImageView ad_choice;
    private ImageView ad_icon;
    private ImageView ad_image;
    /**
     * Used only for adt ads; initAdtView makes it visible and hides ad_image.
     */
    private MediaView ad_mediaview;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;
    private TextView ad_close;
//  ----------------------------------------------------------------------------------------------\

    private com.aiming.mdt.sdk.ad.nativead.NativeAd mAdtNativeAd = null;

//  ----------------------------------------------------------------------------------------------\

    public static TSInnerNativeAdView getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (s_Inner_native_adview == null) {
            s_Inner_native_adview = new TSInnerNativeAdView();
        }
        return s_Inner_native_adview;
    }

    public TSInnerNativeAdView() {
    }

    /**
     * Clears both flags, destroys the loaded Facebook and adt ads and dismisses the dialog.
     * Removing all handler messages first stops the countdown and delay ticks from touching views
     * of a dialog that is no longer shown.
     */
    private void popViewDismiss() {
        m_isLoadingAd = false;
        m_isAdReady = false;
        handler.removeCallbacksAndMessages(null);

        if (m_NativeAd != null) {
            m_NativeAd.destroy();
        }

        // The adt destroy call needs a context, so it is skipped while mContext has never been
        // set.
        if (mAdtNativeAd != null && mContext != null) {
            mAdtNativeAd.destroy(mContext);
        }

        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
    }

    /**
     * Requires mPlacementIdBean to be set, which showInnerAd and preLoadAd do before any load
     * starts. Each call creates a new Dialog and looks the views up again, so all view fields
     * refer to the newest dialog.
     */
    public void initView(final Context context) {
        mCloseIconTime = mPlacementIdBean.getPTime() / 100;
        mBackKeyTime = mPlacementIdBean.getPBack_Time() / 100;

        // Style, layout and view ids are resolved by name through TSResourceUtil.
        mPopDialog = new Dialog(context, TSResourceUtil.getStyle(context, "cdts_dialog_fullscreen"));
        mPopDialog.setContentView(TSResourceUtil.getLayout(context, "cdts_inner_popview"));

        ad_rootLayout = (FrameLayout) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_root"));

        ad_frameLayout = (FrameLayout) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_fl"));
        ad_choice = (ImageView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_fb_ad_choice"));
        ad_icon = (ImageView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_icon"));
        ad_image = (ImageView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_image"));
        ad_title = (TextView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_title"));
        ad_desc = (TextView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_desc"));
        ad_open = (TextView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_open"));
        ad_close = (TextView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_close"));
        ad_mediaview = (MediaView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_mediaview"));

        // When the placement asks for a big close view, it is resized to 35 dp square, converted
        // to pixels.
        if (mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams params = ad_close.getLayoutParams();
            params.height = DeviceUtil.dpTopx(context, 35.0F);
            params.width = DeviceUtil.dpTopx(context, 35.0F);
            ad_close.setLayoutParams(params);
        }

        // The close view ignores taps until handler message 0 has counted mCloseIconTime down to
        // zero.
        ad_close.setClickable(false);
        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismisses, then preloads the next ad with is_pre_load true, so that ad waits for
                // the next showInnerAd instead of appearing at once.
                popViewDismiss();
                preLoadAd(context, true);
            }
        });

        mPopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // A repeat count of 0 ignores auto-repeats of a held key; returning true consumes
                // the key so the dialog does not close on its own.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {

                    // 返回键被拦截，除非允许返回、按键抬起且等待时间已到
                    if (!mPlacementIdBean.getPBack() || keyEvent.getAction() != KeyEvent.ACTION_UP
                            || mBackKeyTime > 0) {
                        return true;
                    }
                    m_isLoadingAd = false;
                    popViewDismiss();
                    preLoadAd(context, true);
                }
                // Reached after a dismissal or for any other key; false lets the dialog's default
                // key handling run.
                return false;
            }
        });

        // Sizes the dialog window to the full display size in pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        WindowManager.LayoutParams lp = mPopDialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;

        mPopDialog.getWindow().setAttributes(lp);
    }

    /**
     * Synchronized on the shared instance, so two calls cannot interleave the counter read and
     * update. Without a network it returns before touching any state.
     */
    public synchronized void showInnerAd(final Context context) {
        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show inner ad no network");
            return;
        }
        mContext = context;
        // The placement settings are keyed by the first comma-separated part of the configured
        // inner ad id.
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_inner_ad_id.split(",")[0]);

        // Every Nth request is swapped for a video or interstitial, and video is checked first.
        // With video interval 5 and interstitial interval 3, count 15 gives video and count 6
        // gives interstitial. Count 0 never swaps, and an interval of 0 turns that swap off.
        int showTimes = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
        if (showTimes > 0
                && mPlacementIdBean.getPVideoInvalTime() > 0
                && showTimes % mPlacementIdBean.getPVideoInvalTime() == 0) {
            OtherUtil.LogErr("show inner video");
            TSAdProxy.getInstance().showVideoAd(context);
            // Swapped requests bump the counter here; native ads bump it in the init view methods
            // when their load succeeds.
            showTimes += 1;
            SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", showTimes);
        } else if (showTimes > 0
                && mPlacementIdBean.getPInstlInvalTime() > 0
                && showTimes % mPlacementIdBean.getPInstlInvalTime() == 0) {
            OtherUtil.LogErr("show interstitial ad");
            TSAdProxy.getInstance().showInterstitialAd(context);
            showTimes += 1;
            SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", showTimes);
        } else {
            OtherUtil.LogErr("start show inner ad ");
            // A ready ad is shown at once; otherwise a load starts with is_pre_load false, so its
            // success callback shows the dialog.
            if (m_isAdReady) {
                showAdDialog(context);
            } else {
                preLoadAd(context, false);
            }
        }
    }

    public boolean isLoadingAd() {
        return m_isLoadingAd;
    }

    public boolean isAdReady() {
        return m_isAdReady;
    }

    /**
     * Starts a load only while the persisted counter is below getScreenNum: with a screen number
     * of 10, counts 0 to 9 allow loads and 10 stops them. The counter also includes requests
     * swapped for video or interstitial ads.
     */
    public void preLoadAd(final Context context, boolean is_pre_load) {
        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show inner ad no network");
            return;
        }
        if (context == null) {
            OtherUtil.LogErr("Context is null");
            return;
        }
        mContext = context;

        String id = AdConfig.s_fb_inner_ad_id.split(",")[0];
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(id);
        int showTimes = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);

        if (showTimes < mPlacementIdBean.getScreenNum()) {

            // An empty placement in the bean means the config ids are used as they are; otherwise
            // index 0 comes from the bean and index 1 from the second config part, if there is
            // one. In that case index 1 stays null when the config has a single part.
            if (mPlacementIdBean.getPlaceMent().equalsIgnoreCase("")) {
                m_placementId = AdConfig.s_fb_inner_ad_id.split(",");
            } else {
                m_placementId[0] = mPlacementIdBean.getPlaceMent();
                if (AdConfig.s_fb_inner_ad_id.split(",").length > 1) {
                    m_placementId[1] = AdConfig.s_fb_inner_ad_id.split(",")[1];
                }
            }

            // Keeps the alternation in the range 0 to 1. Trace: at count 0 Facebook loads; if it
            // fails, loadAdmob raises the count to 1; the next call with count 1 goes straight to
            // AdMob, which raises it to 2; the call after that resets it to 0 and tries Facebook
            // again.
            if (m_loadAdmobCount >= 2) {
                m_loadAdmobCount = 0;
            }
            if (!AdConfig.s_open_adt) {
                if (m_loadAdmobCount == 0) {
                    loadFbAd(context);
                } else {
                    // AdMob is tried directly only when the id array has exactly two entries.
                    if (m_placementId.length == 2) {
                        loadAdmob(context);
                    }
                }
            } else {
                // With the adt SDK on, Facebook and AdMob are skipped and m_loadAdmobCount is left
                // as it is.
                loadAdtAd(context);
            }
            // Set after the load call returns; the listeners fire later and read this value.
            m_isPreload = is_pre_load;
        }
    }

    // 记录Admob广告的加载次数，达到2次后重置
    private int m_loadAdmobCount = 0;

    /**
     * Clears the ready flag and loads a new Facebook native ad for m_placementId[0]; the listener
     * below drives everything after the load.
     */
    private void loadFbAd(final Context context) {
        m_isAdReady = false;
        m_NativeAd = new NativeAd(context, m_placementId[0]);
        m_NativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                OtherUtil.LogErr("load inner ad error:" + adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(inner_ad_load_error_fb, jsonObj);

                // Falls back to AdMob when a second id exists, which also raises m_loadAdmobCount
                // to 1.
                m_isAdReady = false;
                if (m_placementId.length == 2 && m_placementId[1] != null) {
                    loadAdmob(context);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load inner ad ready:" + m_placementId[0]);
                DotUtil.sendEvent(inner_ad_loaded_fb);
                // A Facebook success resets the alternation, then builds the dialog, which also
                // counts a show.
                m_isAdReady = true;
                m_loadAdmobCount = 0;
                initFbAdViews(context);
                if (!m_isPreload) {
                    showAdDialog(context);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click on the ad closes the dialog and preloads the next ad.
                popViewDismiss();
                preLoadAd(context, true);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        OtherUtil.LogErr("loading inner ad:", m_placementId[0]);
        DotUtil.sendEvent(inner_ad_request_fb);

        m_NativeAd.loadAd();
    }

    /**
     * The count is raised before loading, so a failed AdMob load still moves the alternation on.
     */
    private void loadAdmob(final Context context) {
        m_loadAdmobCount += 1;
        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        OtherUtil.LogErr("load inner ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(inner_ad_loaded_admob);
                        // Marks the ad ready, binds it into a new dialog and shows it unless this
                        // load was a preload.
                        m_isAdReady = true;
                        initAdMobViews(context, nativeContentAd);
                        if (!m_isPreload) {
                            showAdDialog(context);
                        }
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        OtherUtil.LogErr("load inner ad err code:", i);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(inner_ad_load_error_admob, jsonObj);
                        // A failed AdMob load has no further fallback; it only reports the error
                        // and clears the ready flag.
                        m_isAdReady = false;
                    }

                    @Override
                    public void onAdLoaded() {
                        m_isLoadingAd = false;
                    }

                    @Override
                    public void onAdClicked() {
                        popViewDismiss();
                        preLoadAd(context, true);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        OtherUtil.LogErr("start load inner ad:", m_placementId[1]);
        DotUtil.sendEvent(inner_ad_request_admob);

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Three message kinds: 0 counts down the close-click delay and 1 the back key delay, both in
     * 100 ms ticks, while 2 shows a one-second countdown on the close view. Each message re-posts
     * itself until its counter reaches zero. The no-argument Handler runs on the looper of the
     * thread that created this instance.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // With mCloseIconTime at 25, the message re-posts 25 times 100 ms apart, so the
                // close view becomes clickable after about 2.5 s.
                if (mCloseIconTime <= 0) {

                    ad_close.setClickable(true);

                } else {
                    --mCloseIconTime;
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            } else if (msg.what == 1) {
                // Once this reaches zero, the key listener lets the back key dismiss the dialog if
                // the placement allows it.
                if (mBackKeyTime <= 0) {

                    mBackKeyTime = 0;
                } else {

                    --mBackKeyTime;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            } else if (msg.what == 2) {
                // Starting from 3, the first tick after 1 s shows "2", the next shows "1", and the
                // third clears the text and shows the close drawable instead.
                mCloseTime -= 1;
                if (mCloseTime <= 0) {
                    if (ad_close != null && mContext != null) {
                        try {
                            ad_close.setText("");
                            ad_close.setBackgroundResource(TSResourceUtil.getDrawable(mContext, "cdts_ad_close"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Drops any other pending type-2 messages, so a second countdown started by
                    // another show stops here too.
                    handler.removeMessages(2);
                } else {
                    if (ad_close != null) {
                        ad_close.setText("" + mCloseTime);
                    }

                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
    };

    /**
     * FB广告视图加载
     */
    private void initFbAdViews(Context context) {
        // Builds a fresh dialog and counts the show at load time, so a preloaded ad is counted
        // even if it is never shown.
        initView(context);
        int showTimes = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
        showTimes += 1;
        SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", showTimes);

        ad_title.setText(m_NativeAd.getAdTitle());
        ad_desc.setText(m_NativeAd.getAdBody());
        ad_open.setText(m_NativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdChoicesIcon(), ad_choice);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdCoverImage(), ad_image);

        List<View> list = new ArrayList<View>();
        // Without the action-only setting, title, description and icon are clickable as
        // configured; in both branches the cover image is clickable only when getCanClickable
        // accepts the cover rate.
        if (!mPlacementIdBean.getPAction()) {

            if (mPlacementIdBean.getTitleClickable()) list.add(ad_title);
            if (mPlacementIdBean.getDescClickable()) list.add(ad_desc);

            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }

            if (mPlacementIdBean.getPIconClickable()) {
                list.add(ad_icon);
            }
        } else {

            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }
        }

        // The call-to-action view is clickable in every case.
        list.add(ad_open);

        // Registers ad_open as the ad's view, with the list as the views that react to clicks.
        m_NativeAd.registerViewForInteraction(ad_open, list);
    }

    /**
     * ADMOB广告视图加载
     */
    private void initAdMobViews(Context context, NativeContentAd admobAd) {
        // Fills the new dialog's views from the AdMob content ad, then wraps them in a
        // NativeContentAdView so AdMob tracks the registered asset views.
        initView(context);
        int showTimes = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
        showTimes += 1;
        SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", showTimes);
        NativeContentAdView adView = new NativeContentAdView(context);
        if (ad_title != null)
            ad_title.setText(admobAd.getHeadline());
        if (ad_desc != null)
            ad_desc.setText(admobAd.getBody());
        if (ad_open != null)
            ad_open.setText(admobAd.getCallToAction());
        // Only the first image is used, and only when the list is not empty and its drawable is
        // present.
        if (ad_image != null && !admobAd.getImages().isEmpty() && admobAd.getImages().get(0).getDrawable() != null) {
            ad_image.setImageDrawable(admobAd.getImages().get(0).getDrawable());
        }
        if (ad_icon != null && admobAd.getLogo() != null && admobAd.getLogo().getDrawable() != null) {
            ad_icon.setImageDrawable(admobAd.getLogo().getDrawable());
        }

        // Applies the same clickability rules as the Facebook path by registering only the chosen
        // views as assets.
        if (!mPlacementIdBean.getPAction()) {
            if (mPlacementIdBean.getTitleClickable())
                adView.setHeadlineView(ad_title);

            if (mPlacementIdBean.getDescClickable())
                adView.setBodyView(ad_desc);

            if (mPlacementIdBean.getPIconClickable())
                adView.setLogoView(ad_icon);

            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate()))
                adView.setImageView(ad_image);
        } else {

            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate()))
                adView.setImageView(ad_image);
        }


        adView.setCallToActionView(ad_open);

        // A view may have only one parent, so ad_frameLayout is detached from its place in the
        // inflated layout before it moves into the AdMob view.
        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
        }

        adView.addView(ad_frameLayout);
        adView.setNativeAd(admobAd);
        ad_rootLayout.addView(adView);
    }

    private void loadAdtAd(final Context context) {
        // The adt SDK must be set up through TSAdProxy first; if that setup fails, the error is
        // reported and no ad is loaded.
        if (TSAdProxy.getInstance().isInited()) {
            realLoadAdtAd(context);
        } else {
            TSAdProxy.getInstance().init(context, new TSProxyCallBack() {
                @Override
                public void onSuccess() {
                    realLoadAdtAd(context);
                }

                @Override
                public void onError(String error) {
                    OtherUtil.LogErr("load adt inner ad init error:", error);
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("code", error);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DotUtil.sendEventWithExtra(inner_ad_load_error_adt, jsonObj);
                }
            });
        }
    }

    private void realLoadAdtAd(final Context context) {
        // Uses the bean's adt id rather than m_placementId.
        mAdtNativeAd = new com.aiming.mdt.sdk.ad.nativead.NativeAd(context, mPlacementIdBean.getAdtId());

        mAdtNativeAd.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // A null AdInfo is ignored, which leaves both flags unchanged.
                if (adInfo != null) {
                    m_isLoadingAd = false;
                    m_isAdReady = true;
                    OtherUtil.LogErr("load adt inner ad ready");
                    DotUtil.sendEvent(inner_ad_loaded_adt);
                    initAdtView(context, adInfo);
                    if (!m_isPreload) {
                        showAdDialog(context);
                    }
                }
            }

            @Override
            public void onADClick(AdInfo adInfo) {

            }

            @Override
            public void onADFail(String s) {
                // On failure, both flags are cleared so the next showInnerAd starts a new load.
                m_isAdReady = false;
                m_isLoadingAd = false;


                OtherUtil.LogErr("load adt instl ad failed:", s);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(inner_ad_load_error_adt, jsonObject);
            }
        });


        OtherUtil.LogErr("start load adt inner", mPlacementIdBean.getAdtId());
        DotUtil.sendEvent(inner_ad_request_adt);
        mAdtNativeAd.loadAd(context);
    }

    private void initAdtView(Context context, AdInfo nativeAd) {

        // Builds a new dialog and counts a show, then shows the media view in place of the cover
        // image and loads the icon from its URL with Picasso.
        initView(context);

        int showTimes = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
        showTimes += 1;
        SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", showTimes);

        ad_mediaview.setVisibility(View.VISIBLE);
        ad_image.setVisibility(View.GONE);
        NativeAdView adView = new NativeAdView(context);
        Picasso.with(context).load(nativeAd.getIconUrl()).into(ad_icon);
        ad_title.setText(nativeAd.getTitle());
        ad_desc.setText(nativeAd.getDesc());
        ad_open.setText(nativeAd.getCallToActionText());

        List<View> list = new ArrayList<View>();
        if (!mPlacementIdBean.getPAction()) {
            if (mPlacementIdBean.getTitleClickable()) {
                list.add(ad_title);
            }

            if (mPlacementIdBean.getDescClickable()) {
                list.add(ad_desc);
            }

            if (mPlacementIdBean.getPIconClickable()) {
                list.add(ad_icon);
            }

            // ad_image is hidden here, but it may still be added to the clickable list by the
            // cover rate check.
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }
        } else {

            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }


        }
        list.add(ad_open);

        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
        }
        adView.addView(ad_frameLayout);
        // Registers the content, the media view and the clickable views with the adt SDK.
        adView.setCallToActionViews(mAdtNativeAd, ad_mediaview, list);

        ad_rootLayout.addView(adView);
    }

    /**
     * Sets the loading flag and casts the context to Activity; a context that is not an Activity
     * makes the cast throw, which lands in the catch block below.
     */
    private void showAdDialog(Context context) {
        m_isLoadingAd = true;
        try {
            // A finishing activity, or a missing dialog, aborts the show and clears both flags.
            if (((Activity) context).isFinishing()) {
                m_isLoadingAd = false;
                m_isAdReady = false;
                return;
            }
            if (mPopDialog == null) {
                m_isLoadingAd = false;
                m_isAdReady = false;
                return;
            }
            // Starts the close-click and back key tick loops at once, counting from the values
            // initView set.
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(1);

            // Restarts the visible countdown and keeps the close view unclickable until message 0
            // finishes.
            mCloseTime = 3;
            if (ad_close != null) {
                ad_close.setClickable(false);
            }

            // The first countdown tick fires one second after the dialog appears.
            handler.sendEmptyMessageDelayed(2, 1000);
            mPopDialog.show();
            OtherUtil.LogErr("show inner ad ");
            DotUtil.sendEvent(inner_ad_show);
        } catch (Exception e) {
            // Any exception clears both flags and the AdMob alternation, then reports the
            // exception messages as a show error.
            e.printStackTrace();
            m_isLoadingAd = false;
            m_loadAdmobCount = 0;
            m_isAdReady = false;
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error", e.getMessage());
                jsonObj.put("error_local", e.getLocalizedMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            OtherUtil.LogErr("show inner ad error: " + e.getMessage());
            DotUtil.sendEventWithExtra(inner_ad_show_error, jsonObj);
        }
    }

}
