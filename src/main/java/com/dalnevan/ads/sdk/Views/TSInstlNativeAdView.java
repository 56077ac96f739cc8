/*
 * Shows a full-screen native ad in a dialog, loading it from Facebook, AdMob or the adt SDK, with
 * all state held in one shared instance. ShowPopViewAd is the entry point: on some show counts it
 * hands off to TSAdProxy's video or interstitial ad, otherwise it shows an already loaded dialog
 * or starts a load. preLoadAd picks the network, and each network's load-success callback builds a
 * fresh dialog through initView plus a network-specific view setup, then shows it unless the load
 * was a preload. A Handler runs three countdowns that gate the close button, the back key and the
 * visible close timer. The flags m_isLoadingAd and m_isAdReady decide which calls are ignored.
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
import com.dalnevan.ads.sdk.Strategy.TSPopNativeAdCache;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DeviceUtil;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.NetUtils;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSInstlNativeAdView {

    /**
     * Shared instance, created lazily by getInstance on its first call.
     */
    private static TSInstlNativeAdView s_tsInterstitialAd = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TSInstlNativeAdView getInstance() {
        if (s_tsInterstitialAd == null) {
            s_tsInterstitialAd = new TSInstlNativeAdView();
        }
        return s_tsInterstitialAd;
    }

    /**
     * Rebuilt by initView on each successful load and set to null by popViewDismiss, so
     * showAdDialog returns early when nothing has been built.
     */
    private Dialog mPopDialog;

    /**
     * Set when a network reports a loaded ad, and cleared on load errors, on dismiss and on a show
     * error; ShowPopViewAd shows the dialog directly only while it is true.
     */
    private boolean m_isAdReady;

    /**
     * Widgets looked up from the cdts_popview layout in initView, so they point at the newest
     * dialog after each rebuild.
     */
    private TextView ad_title;
    private TextView ad_desc;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_open;
    private TextView ad_close;
    private ImageView ad_choices;
    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;
    private MediaView ad_mediaview;

    /**
     * Last context passed to ShowPopViewAd or preLoadAd; the handler and popViewDismiss use it
     * after the load callbacks have returned.
     */
    private Context mContext;

    /**
     * Event names sent through DotUtil for each network's request, load and load error, and for a
     * show or show error.
     */
    private final String instl_ad_request_fb = "instl_ad_request_fb";
    private final String instl_ad_loaded_fb = "instl_ad_loaded_fb";
    private final String instl_ad_load_error_fb = "instl_ad_load_error_fb";
    private final String instl_ad_request_admob = "instl_ad_request_admob";
    private final String instl_ad_loaded_admob = "instl_ad_loaded_admob";
    private final String instl_ad_load_error_admob = "instl_ad_load_error_admob";
    private final String instl_ad_request_adt = "instl_ad_request_adt";
    private final String instl_ad_loaded_adt = "instl_ad_loaded_adt";
    private final String instl_ad_load_error_adt = "instl_ad_load_error_adt";
    private final String instl_ad_show = "instl_ad_show";
    private final String instl_ad_show_error = "instl_ad_show_error";

    /**
     * Placement settings read by initView and every view setup; initView dereferences it, so
     * ShowPopViewAd or preLoadAd must have set it first.
     */
    private TSPlacementIdBean mPlacementIdBean;
    /**
     * When true, a successful load only marks the ad ready and clears the loading flag instead of
     * opening the dialog.
     */
    private boolean mIsPreLoadAd = false;

    /**
     * The first two values count 100 ms handler ticks, for example getPTime 1500 gives 15 ticks,
     * so close becomes clickable after about 1.5 s. mCloseTime counts whole seconds of the visible
     * countdown.
     */
    private int mCloseIconTime = 0;
    private int mBackKeyTime = 0;
    private int mCloseTime = 3;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the instance. Message 0 drives the close-button delay, 1 the back-key delay and 2 the
     * one-second countdown text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-posts itself every 100 ms, decrementing mCloseIconTime, until it reaches zero and
            // the close view accepts clicks.
            if (msg.what == 0) {
                if (mCloseIconTime <= 0) {
                    try {
                        ad_close.setClickable(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    mCloseIconTime--;
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            } else if (msg.what == 1) {
                // Counts mBackKeyTime down to zero; the dialog's key listener reads it to decide
                // whether back may close the dialog.
                if (mBackKeyTime <= 0) {
                    mBackKeyTime = 0;
                } else {
                    mBackKeyTime--;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            } else if (msg.what == 2) {
                // Trace from showAdDialog with mCloseTime 3: after 1 s it becomes 2 and shows "2",
                // after 2 s it shows "1", and after 3 s it reaches 0, clears the text and swaps in
                // the close drawable.
                mCloseTime--;
                if (mCloseTime <= 0) {
                    if (ad_close != null && mContext != null) {
                        try {
                            ad_close.setText("");
                            ad_close.setBackgroundResource(TSResourceUtil.getDrawable(mContext, "cdts_ad_close"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Drops any still-queued countdown message so the drawable is set once.
                    handler.removeMessages(2);
                } else {
                    if (ad_close != null) {
                        ad_close.setText(mCloseTime + "");
                    }
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
    };

    /**
     * Index 0 holds the Facebook placement id and index 1 the AdMob id; AdMob is tried only when
     * the array has length 2.
     */
    private String[] m_placementId = new String[2];

    /**
     * Blocks overlapping loads. It is set in preLoadAd and cleared only on a final load failure,
     * when a preloaded ad is ready, on dismiss, or on a show error.
     */
    private boolean m_isLoadingAd = false;

    /**
     * Loaded ad objects are kept so popViewDismiss can destroy them when the dialog closes.
     */
    private NativeAd mNativeAd = null;
    private com.aiming.mdt.sdk.ad.nativead.NativeAd mAdtNativeAd = null;

    /**
     * Alternates networks after a Facebook failure. Trace: a Facebook error calls loadAdmob,
     * making it 1; the next preLoadAd sees 1 and goes straight to AdMob, making it 2; the call
     * after that resets it to 0 and starts with Facebook. A Facebook success also resets it to 0.
     */
    private int m_loadAdmobCount = 0;

    /**
     * Counts dialog shows and hand-offs; ShowPopViewAd takes it modulo the placement's interval
     * values.
     */
    private int mShowNativeAdTimes = 0;

    /**
     * Called from the close button, the back key and ad clicks. It clears both flags so a new load
     * can start, cancels every pending handler message and countdown, destroys the loaded ads and
     * drops the dialog.
     */
    private void popViewDismiss() {
        m_isLoadingAd = false;
        m_isAdReady = false;
        handler.removeCallbacksAndMessages(null);
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        if (mAdtNativeAd != null && mContext != null) {
            mAdtNativeAd.destroy(mContext);
        }
        if (mPopDialog != null) {
            mPopDialog.dismiss();
            mPopDialog = null;
        }
    }

    public boolean isAdReady() {
        return m_isAdReady;
    }

    /**
     * Builds a new full-screen dialog from the layout resources. Dividing the placement times by
     * 100 turns milliseconds into handler ticks; each call replaces every widget reference.
     */
    public void initView(Context context) {
        mCloseIconTime = mPlacementIdBean.getPTime() / 100;
        mBackKeyTime = mPlacementIdBean.getPBack_Time() / 100;
        OtherUtil.LogErr("back key time:" + mBackKeyTime);
        mPopDialog = new Dialog(context, TSResourceUtil.getStyle(context, "cdts_dialog_fullscreen"));
        mPopDialog.setContentView(TSResourceUtil.getLayout(context, "cdts_popview"));

        ad_rootLayout = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_root"));
        ad_frameLayout = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_fl"));

        ad_choices = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_iv_popview_ad_choices"));

        ad_icon = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_icon"));
        ad_image = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_image"));
        ad_title = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_title"));
        ad_desc = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_desc"));
        ad_open = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_open"));
        ad_close = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_close"));

        ad_mediaview = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_mediaview"));
        // Large placements enlarge the close view to 35 by 35 dp.
        if (mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams params = ad_close.getLayoutParams();
            params.height = DeviceUtil.dpTopx(context, 35);
            params.width = DeviceUtil.dpTopx(context, 35);
            ad_close.setLayoutParams(params);
        }

        // Clicks stay disabled until handler message 0 finishes counting mCloseIconTime down.
        ad_close.setClickable(false);
        ad_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popViewDismiss();
            }
        });

        mPopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // A repeat count of 0 ignores auto-repeated presses; keys other than back return
                // false and pass through to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    // The back key is swallowed unless back-closing is allowed and its delay has run out
                    if (!mPlacementIdBean.getPBack() || keyEvent.getAction() != KeyEvent.ACTION_UP || mBackKeyTime > 0) {
                        return true;
                    }
                    // Back closes the dialog on key up, then false is returned.
                    popViewDismiss();
                }
                return false;
            }
        });

        // Sizes the dialog window to the full display width and height.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        WindowManager.LayoutParams lp = mPopDialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        mPopDialog.getWindow().setAttributes(lp);
    }

    /**
     * Synchronized, and ignored while a load is in progress or when the context is null.
     */
    public synchronized void ShowPopViewAd(Context context) {
        if (context == null || m_isLoadingAd == true) {
            return;
        }
        mContext = context;
        // Without a network connection nothing is shown or loaded.
        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show instl ad no network");
            m_isLoadingAd = false;
            return;
        }
        // Interval settings come from the first comma-separated id in
        // AdConfig.s_fb_interstitial_ad_id.
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_interstitial_ad_id.split(",")[0]);
        OtherUtil.LogErr("show native ad times:" + mShowNativeAdTimes, "video times:" + mPlacementIdBean.getPVideoInvalTime());
        // With a video interval of 3, the calls made after 3, 6, 9 and so on shows hand off to a
        // video ad instead. The count is incremented, so the next call no longer divides evenly
        // and goes back to native. Video wins when both intervals divide the count.
        if (mShowNativeAdTimes > 0 && mPlacementIdBean.getPVideoInvalTime() > 0 && mShowNativeAdTimes % mPlacementIdBean.getPVideoInvalTime() == 0) {
            OtherUtil.LogErr("show inner video");
            TSAdProxy.getInstance().showVideoAd(context);
            mShowNativeAdTimes++;
            return;
        }

        if (mShowNativeAdTimes > 0 && mPlacementIdBean.getPInstlInvalTime() > 0 && mShowNativeAdTimes % mPlacementIdBean.getPInstlInvalTime() == 0) {
            OtherUtil.LogErr("show interstitial ad");
            TSAdProxy.getInstance().showInterstitialAd(context);
            mShowNativeAdTimes++;
            return;
        }

        // A preloaded dialog is shown at once; otherwise a load starts with preload false, so it
        // opens when the load succeeds.
        if (m_isAdReady == true) {
            OtherUtil.LogErr("show instl ad");
            showAdDialog(context);
        } else {
            OtherUtil.LogErr("preload instl ad");
            preLoadAd(context, false);
        }
    }

    /**
     * Synchronized and ignored while another load runs. It sets the loading flag, refreshes the
     * current placement ids through TSAdStrategy, and starts a load on the network that the config
     * and m_loadAdmobCount choose.
     */
    public synchronized void preLoadAd(Context context, boolean preload) {
        if (m_isLoadingAd == true) {
            return;
        }
        mContext = context;
        m_isLoadingAd = true;

        TSAdStrategy.initInstlPId();
        mIsPreLoadAd = preload;
        m_placementId = TSAdStrategy.getInstlCurPid();

        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(m_placementId[0]);

        // Wraps the alternation counter after two AdMob attempts, so the cycle starts again with
        // Facebook.
        if (m_loadAdmobCount >= 2) {
            m_loadAdmobCount = 0;
        }

        // When AdConfig.s_open_adt is on, every load uses the adt SDK and the Facebook and AdMob
        // order is skipped.
        if (AdConfig.s_open_adt == false) {
            if (m_loadAdmobCount == 0) {
                loadFbAd(context);
            } else {
                if (m_placementId.length == 2) {
                    loadAdmob(context);
                }
            }
        } else {
            loadAdtAd(context);
        }
    }

    /**
     * Loads a Facebook native ad for placement id 0; its listener builds and shows the dialog, or
     * falls back to AdMob.
     */
    private void loadFbAd(final Context context) {
        mNativeAd = new NativeAd(context, m_placementId[0]);
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                m_isAdReady = false;
                OtherUtil.LogErr("load instl ad err code:", adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(instl_ad_load_error_fb, jsonObj);
                // The fallback keeps the loading flag set, because the AdMob load is still in
                // progress; with no AdMob id the loading flag is cleared.
                if (m_placementId.length == 2) {
                    m_isLoadingAd = true;
                    loadAdmob(context);
                } else {
                    m_isLoadingAd = false;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load instl ad ready:" + m_placementId[0]);
                DotUtil.sendEvent(instl_ad_loaded_fb);
                // A Facebook success resets the alternation, so the next load starts with
                // Facebook.
                m_loadAdmobCount = 0;
                m_isAdReady = true;
                // The dialog must be built before showAdDialog, which returns early while
                // mPopDialog is null.
                initFbAdViews(context, mNativeAd);
                if (!mIsPreLoadAd) {
                    showAdDialog(context);
                } else {
                    m_isLoadingAd = false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicking the ad closes the dialog and frees the ad.
                popViewDismiss();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        OtherUtil.LogErr("start load instl ad:", m_placementId[0]);
        DotUtil.sendEvent(instl_ad_request_fb);
        mNativeAd.loadAd();
    }

    /**
     * Counts the attempt before loading, so the counter grows on every AdMob try, successful or
     * not. It requests content ads only for placement id 1.
     */
    private void loadAdmob(final Context context) {
        m_loadAdmobCount++;
        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        // An AdMob success does not reset m_loadAdmobCount, so the alternation
                        // carries on.
                        OtherUtil.LogErr("load instl ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(instl_ad_loaded_admob);
                        m_isAdReady = true;
                        initAdMobViews(context, nativeContentAd);
                        if (!mIsPreLoadAd) {
                            showAdDialog(context);
                        } else {
                            m_isLoadingAd = false;
                        }
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        OtherUtil.LogErr("load instl ad err code:", i);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(instl_ad_load_error_admob, jsonObj);
                        // AdMob is the last fallback: a failure ends the load with nothing ready.
                        m_isLoadingAd = false;
                        m_isAdReady = false;
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClicked() {
                        popViewDismiss();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        OtherUtil.LogErr("start load instl ad:", m_placementId[1]);
        DotUtil.sendEvent(instl_ad_request_admob);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Marks readiness from whether an ad was passed, builds the dialog, fills the text and images,
     * and registers the clickable views.
     */
    private void initFbAdViews(final Context context, NativeAd nativeAd) {
        if (nativeAd == null) {
            m_isAdReady = false;
            return;
        } else {
            m_isAdReady = true;
        }
        initView(context);

        ad_title.setText(nativeAd.getAdTitle());
        ad_desc.setText(nativeAd.getAdBody());

        ad_open.setText(nativeAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdChoicesIcon(), ad_choices);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), ad_image);

        List<View> list = new ArrayList<>();
        // With getPAction false, the title, description, icon and cover become clickable according
        // to their own flags. With it true, only the cover can be, and getCanClickable decides
        // that from getPCoverRate. The call-to-action view is clickable in both cases.
        if (mPlacementIdBean.getPAction() == false) {
            if (mPlacementIdBean.getTitleClickable()) {
                list.add(ad_title);
            }
            if (mPlacementIdBean.getDescClickable()) {
                list.add(ad_desc);
            }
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
        list.add(ad_open);
        // Registers ad_open as the ad view and the collected list as the views that respond to
        // clicks.
        nativeAd.registerViewForInteraction(ad_open, list);
    }

    /**
     * Fills only those views that exist and whose assets have drawables, then wraps the dialog
     * content in a NativeContentAdView so AdMob tracks the registered asset views.
     */
    private void initAdMobViews(Context context, NativeContentAd nativeContentAd) {
        initView(context);
        NativeContentAdView adview = new NativeContentAdView(context);
        if (ad_title != null) {
            ad_title.setText(nativeContentAd.getHeadline());
        }

        if (ad_desc != null) {
            ad_desc.setText(nativeContentAd.getBody());
        }

        if (ad_open != null) {
            ad_open.setText(nativeContentAd.getCallToAction());
        }

        if (ad_image != null && !nativeContentAd.getImages().isEmpty() && nativeContentAd.getImages().get(0).getDrawable() != null) {
            ad_image.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }

        if (ad_icon != null && nativeContentAd.getLogo() != null && nativeContentAd.getLogo().getDrawable() != null) {
            ad_icon.setImageDrawable(nativeContentAd.getLogo().getDrawable());
        }

        // Asset views are registered with the same rules as the Facebook path: separate flags when
        // getPAction is false, otherwise only the cover image.
        if (mPlacementIdBean.getPAction() == false) {
            if (mPlacementIdBean.getTitleClickable()) {
                adview.setHeadlineView(ad_title);
            }
            if (mPlacementIdBean.getDescClickable()) {
                adview.setBodyView(ad_desc);
            }
            if (mPlacementIdBean.getPIconClickable()) {
                adview.setLogoView(ad_icon);
            }

            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                adview.setImageView(ad_image);
            }
        } else {
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                adview.setImageView(ad_image);
            }
        }
        adview.setCallToActionView(ad_open);
        // The content frame is detached from its layout parent before it is wrapped;
        // removeAllViews clears every child of that parent, not just the frame.
        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
        }
        adview.addView(ad_frameLayout);
        // The ad is attached after the asset views are registered, then the wrapper is placed in
        // the dialog's root layout.
        adview.setNativeAd(nativeContentAd);
        ad_rootLayout.addView(adview);
    }

    private void loadAdtAd(final Context context) {
        // The adt SDK must be initialised through TSAdProxy before a load. If initialisation
        // fails, the error event is sent and a new load may start.
        if (TSAdProxy.getInstance().isInited()) {
            realLoadAdtAd(context);
        } else {
            TSAdProxy.getInstance().init(context, new TSProxyCallBack() {

                @Override
                public void onSuccess() {
                    realLoadAdtAd(context);
                }

                @Override
                public void onError(String msg) {
                    OtherUtil.LogErr("load adt instl ad init error:", msg);
                    m_isLoadingAd = false;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("code", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DotUtil.sendEventWithExtra(instl_ad_load_error_adt, jsonObj);
                }
            });
        }
    }

    /**
     * Loads an adt native ad with the placement's getAdtId; success builds the dialog and shows it
     * unless preloading, and failure clears both flags and sends the error event.
     */
    private void realLoadAdtAd(final Context context) {
        mAdtNativeAd = new com.aiming.mdt.sdk.ad.nativead.NativeAd(context, mPlacementIdBean.getAdtId());
        mAdtNativeAd.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                if (adInfo != null) {
                    m_isAdReady = true;
                    OtherUtil.LogErr("load adt instl ad ready");
                    DotUtil.sendEvent(instl_ad_loaded_adt);
                    initAdtView(context, adInfo);
                    if (!mIsPreLoadAd) {
                        showAdDialog(context);
                    } else {
                        m_isLoadingAd = false;
                    }
                }
            }

            @Override
            public void onADClick(AdInfo adInfo) {

            }

            @Override
            public void onADFail(String error) {
                m_isAdReady = false;
                m_isLoadingAd = false;
                OtherUtil.LogErr("load adt instl ad failed:", error);
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(instl_ad_load_error_adt, jsonObj);
            }
        });
        OtherUtil.LogErr("start load adt instl", mPlacementIdBean.getAdtId());
        DotUtil.sendEvent(instl_ad_request_adt);
        mAdtNativeAd.loadAd(context);
    }

    /**
     * Builds the dialog for an adt ad: Picasso loads the icon image asynchronously, and the text
     * comes from adInfo.
     */
    private void initAdtView(final Context context, AdInfo adInfo) {
        initView(context);
        // adt ads render their media in ad_mediaview, so the static cover image is hidden.
        ad_mediaview.setVisibility(View.VISIBLE);
        ad_image.setVisibility(View.GONE);
        NativeAdView nativeAdView = new NativeAdView(context);

        Picasso.with(context).load(adInfo.getIconUrl()).into(ad_icon);
        ad_title.setText(adInfo.getTitle());
        ad_desc.setText(adInfo.getDesc());
        ad_open.setText(adInfo.getCallToActionText());

        // The clickable list follows the same getPAction and per-view flag rules as the other
        // networks, ending with the call-to-action view.
        List<View> list = new ArrayList<>();
        if (mPlacementIdBean.getPAction() == false) {
            if (mPlacementIdBean.getTitleClickable()) {
                list.add(ad_title);
            }
            if (mPlacementIdBean.getDescClickable()) {
                list.add(ad_desc);
            }
            if (mPlacementIdBean.getPIconClickable()) {
                list.add(ad_icon);
            }
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }
        } else {
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }
        }
        list.add(ad_open);
        // The content frame is moved out of its layout parent into the NativeAdView;
        // removeAllViews clears all of that parent's children.
        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
        }
        nativeAdView.addView(ad_frameLayout);
        // Hands the ad, the media view and the clickable list to the SDK before the wrapper is
        // added to the root layout.
        nativeAdView.setCallToActionViews(mAdtNativeAd, ad_mediaview, list);
        ad_rootLayout.addView(nativeAdView);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws and takes the show-error
     * path. It returns without showing if the activity is finishing or no dialog has been built.
     */
    private void showAdDialog(Context ctx) {
        try {
            if (((Activity) ctx).isFinishing()) {
                return;
            }
            if (mPopDialog == null) {
                return;
            }
            OtherUtil.LogErr("show instl ad view");
            DotUtil.sendEvent(instl_ad_show);
            // The close-button and back-key countdowns start at once, while the visible 3-second
            // countdown ticks first after one second.
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(1);
            mCloseTime = 3;
            if (ad_close != null) {
                ad_close.setClickable(false);
            }
            handler.sendEmptyMessageDelayed(2, 1000);
            mPopDialog.show();
            // Counted only after a successful show; ShowPopViewAd uses this count for the video
            // and interstitial hand-offs.
            mShowNativeAdTimes++;
        } catch (Exception e) {
            e.printStackTrace();
            m_isLoadingAd = false;
            m_loadAdmobCount = 0;
            m_isAdReady = false;
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error", e.getMessage());
                jsonObj.put("error_local", e.getLocalizedMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            DotUtil.sendEventWithExtra(instl_ad_show_error, jsonObj);
            TSPopNativeAdCache.clearCache();
        }
    }
}
