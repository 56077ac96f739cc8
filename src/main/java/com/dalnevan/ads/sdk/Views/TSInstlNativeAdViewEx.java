/*
 * Shows a full-screen native ad in a dialog, loaded from Facebook, AdMob or Adt. Callers use the
 * shared instance: ShowPopViewAd either shows an ad that is already loaded, hands off to the
 * proxy's video or interstitial ad on a rotation, or starts preLoadAd. preLoadAd picks a provider,
 * and its load callbacks either show the ad at once or just mark it ready. m_isLoadingAd,
 * m_isAdReady and the provider ad fields are shared by the loaders, the show path and
 * popViewDismiss. The handler runs the countdowns that unlock the close button and the back key.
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

public class TSInstlNativeAdViewEx {

    /**
     * Event names passed to DotUtil: request, loaded and load-error events for each provider, plus
     * show and show-error events.
     */
    private final String instl_ad_request_fb =  "instl_ad_request_fb";
    private final String instl_ad_loaded_fb =  "instl_ad_loaded_fb";
    private final String instl_ad_load_error_fb =  "instl_ad_load_error_fb";

    private final String instl_ad_request_admob =  "instl_ad_request_admob";
    private final String instl_ad_loaded_admob =  "instl_ad_loaded_admob";
    private final String instl_ad_load_error_admob =  "instl_ad_load_error_admob";

    private final String instl_ad_request_adt =  "instl_ad_request_adt";
    private final String instl_ad_loaded_adt =  "instl_ad_loaded_adt";
    private final String instl_ad_load_error_adt =  "instl_ad_load_error_adt";

    private final String instl_ad_show =  "instl_ad_show";
    private final String instl_ad_show_error =  "instl_ad_show_error";



    /**
     * Created lazily by getInstance on its first call and reused after that.
     */
    private static TSInstlNativeAdViewEx s_tsInterstitialAd = null;

    private Context mContext;
    private boolean mIsPreLoadAd = false;
    /**
     * Counted in 100 ms handler steps, so initView sets it from getPTime() / 100. While it is
     * above zero the close button stays unclickable.
     */
    private int mCloseIconTime = 0;
    /**
     * Also counted in 100 ms steps. The back key can only dismiss the dialog once this reaches
     * zero.
     */
    private int mBackKeyTime = 0;
    /**
     * Seconds shown as text on the close button. showAdDialog resets it to 3 and message 2 counts
     * it down once per second.
     */
    private int mCloseTime = 3;

    private Dialog mPopDialog;
    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;

    private ImageView ad_choices;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;
    private TextView ad_close;
    private MediaView ad_mediaview;      // adtoptima网盟的ViewGroup

    private TSPlacementIdBean mPlacementIdBean;

    /**
     * Index 0 is used as the Facebook placement id and index 1 as the AdMob id. AdMob is only
     * tried when the array has length 2.
     */
    private String[] m_placementId = new String[2];
    private boolean m_isLoadingAd = false;
    /**
     * Set when any provider finishes loading. While it is true, ShowPopViewAd shows the stored ad
     * and does not load a new one.
     */
    private boolean m_isAdReady;

    private NativeAd mNativeAd = null;
    private NativeContentAd mNativeContentAd = null;

    // adtoptima的Adt广告NativeAd和AdInfo
    private com.aiming.mdt.sdk.ad.nativead.NativeAd mAdtNativeAd = null;
    private AdInfo mAdtAdInfo = null;


    /**
     * Chooses between Facebook and AdMob on the next non-Adt load. At 0 Facebook is tried first.
     * Each AdMob attempt adds one, and the counter is reset to 0 once it reaches 2 or a Facebook
     * ad loads.
     */
    private int m_loadAdmobCount = 0;
    /**
     * Counts the dialogs actually shown. ShowPopViewAd uses it to send every Nth call to a video
     * or interstitial ad instead.
     */
    private int mShowNativeAdTimes = 0;


    public static TSInstlNativeAdViewEx getInstance(){
        if(s_tsInterstitialAd == null){
            s_tsInterstitialAd = new TSInstlNativeAdViewEx();
        }

        return s_tsInterstitialAd;
    }

    /**
     * Called from the close button, the back key and the ad click callbacks. It releases
     * everything tied to one showing so the next ShowPopViewAd or preLoadAd can start fresh. It
     * also clears pending handler messages, so no countdown keeps running after the dialog is
     * gone.
     */
    private void popViewDismiss() {
        m_isLoadingAd = false;
        m_isAdReady = false;
        mAdtAdInfo = null;
        handler.removeCallbacksAndMessages(null);

        if(mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        if(mNativeContentAd != null) {
            mNativeContentAd.destroy();
            mNativeContentAd = null;
        }

        // The Adt ad's destroy needs a Context, so this is skipped when mContext was never set.
        if(mAdtNativeAd != null && mContext != null) {
            mAdtNativeAd.destroy(mContext);
            mAdtNativeAd = null;
        }

        if(mPopDialog != null) {
            mPopDialog.dismiss();
            mPopDialog = null;
        }
    }

    public boolean isAdReady() {
        return m_isAdReady;
    }

    /**
     * Builds a new dialog every time an ad is shown and reads the countdown lengths from
     * mPlacementIdBean. That bean must already be set by ShowPopViewAd or preLoadAd. Example: a
     * PTime of 2500 gives 25 steps, so the close button unlocks about 2.5 s after the dialog
     * shows.
     */
    public void initView(Context context) {
        mCloseIconTime = mPlacementIdBean.getPTime() / 100;
        mBackKeyTime = mPlacementIdBean.getPBack_Time() / 100;

        mPopDialog = new Dialog(context, TSResourceUtil.getStyle(context, "cdts_dialog_fullscreen"));
        mPopDialog.setContentView(TSResourceUtil.getLayout(context, "cdts_popview"));

        ad_rootLayout = (FrameLayout) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_root"));
        ad_frameLayout = (FrameLayout) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_fl"));
        ad_choices = (ImageView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_iv_popview_ad_choices"));
        ad_icon = (ImageView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_icon"));
        ad_image = (ImageView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_image"));
        ad_title = (TextView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_title"));
        ad_desc = (TextView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_desc"));
        ad_open = (TextView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_open"));
        ad_close = (TextView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_close"));

        ad_mediaview = (MediaView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_mediaview"));

        if (mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams layoutParams = ad_close.getLayoutParams();
            layoutParams.height = DeviceUtil.dpTopx(context, 35.0F);
            layoutParams.width = DeviceUtil.dpTopx(context, 35.0F);
            ad_close.setLayoutParams(layoutParams);
        }

        // The close button starts unclickable. Handler message 0 enables it when mCloseIconTime
        // runs out.
        ad_close.setClickable(false);
        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popViewDismiss();
            }
        });

        mPopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // For a first (non-repeated) back press, both the down and up events are consumed.
                // The dialog is dismissed only on the up event, and only when the placement allows
                // back dismissal and the back countdown has finished. In every other case the
                // press is swallowed.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    if (mPlacementIdBean.getPBack()) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            if (mBackKeyTime <= 0) {
                                popViewDismiss();
                                return false;
                            }
                        }
                    }
                    return true;// 拦截事件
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
     * Synchronized with preLoadAd so a check of m_isLoadingAd and a start of a new load cannot
     * interleave. Calls made while a load is running or a dialog is showing return early.
     */
    public synchronized void ShowPopViewAd(Context context) {
        if(context == null) {
            return;
        }

        mContext = context;
        if (m_isLoadingAd) {
            return;
        }

        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show instl ad no network");
            m_isLoadingAd = false;
            return;
        }

        // The rotation settings come from the first id in the comma-separated Facebook
        // interstitial id list, not from the current rotating placement.
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_interstitial_ad_id.split(",")[0]);
        OtherUtil.LogErr("Ex show native ad times:" + mShowNativeAdTimes, "video times:" + mPlacementIdBean.getPVideoInvalTime());
        // The video check comes before the interstitial check, so it wins when both intervals
        // divide the count. Example: with a video interval of 3 and an interstitial interval of 2,
        // count 2 shows an interstitial, count 3 a video and count 6 a video. The counter is
        // raised here so the next call does not hit the same slot again.
        if(mShowNativeAdTimes > 0
                && mPlacementIdBean.getPVideoInvalTime() > 0
                && mShowNativeAdTimes % mPlacementIdBean.getPVideoInvalTime() == 0){
            OtherUtil.LogErr("show inner video");
            TSAdProxy.getInstance().showVideoAd(context);
            mShowNativeAdTimes ++;
        }
        else if(mShowNativeAdTimes > 0
                && mPlacementIdBean.getPInstlInvalTime() > 0
                && mShowNativeAdTimes % mPlacementIdBean.getPInstlInvalTime() == 0){
            OtherUtil.LogErr("show interstitial ad");
            TSAdProxy.getInstance().showInterstitialAd(context);
            mShowNativeAdTimes ++;
        }
        else if(m_isAdReady) {
            // 有可用的广告
            OtherUtil.LogErr("show instl ad");
            // When an ad is ready, providers are checked in a fixed order: Facebook, then AdMob,
            // then Adt. The matching type code (0, 1 or 2) is passed to showAdDialog.
            if(mNativeAd != null) {
                showAdDialog(context, 0);
            }
            else if(mNativeContentAd != null) {
                showAdDialog(context, 1);
            }
            else if(mAdtAdInfo != null) {
                showAdDialog(context, 2);
            }
        }
        else {
            // 没有广告就加载广告
            OtherUtil.LogErr( "preload instl ad");
            // preload false means the load callback shows the dialog as soon as the ad arrives.
            preLoadAd(context, false);
        }
    }

    /**
     * With preload true, a successful load only marks the ad ready and clears m_isLoadingAd. With
     * false, the dialog is shown at once and the flag stays set until it is dismissed.
     */
    public synchronized void preLoadAd(Context context, boolean preload) {
        // m_isLoadingAd guards against a second load. It is set here and cleared by load failures,
        // a finished preload, dismissal and show errors.
        if(m_isLoadingAd)
            return;

        mContext = context;

        m_isLoadingAd = true;
        TSAdStrategy.initInstlPId();

        this.mIsPreLoadAd = preload;

        // TSAdStrategy.initInstlPId runs first, and the current id pair and its placement bean are
        // read after it.
        m_placementId      = TSAdStrategy.getInstlCurPid();
        mPlacementIdBean     = TSAdStrategy.getInstance().getPlacementBean(m_placementId[0]);

        // Example cycle when Facebook keeps failing: count 0 loads Facebook, which falls back to
        // AdMob, making the count 1. The next call loads AdMob directly, making it 2. The call
        // after that resets to 0 and tries Facebook again.
        if (m_loadAdmobCount >= 2) {
            m_loadAdmobCount = 0;
        }

        if(!AdConfig.s_open_adt) {
            // 未开启ADT(adtoptima)，使用原先的方案
            if(m_loadAdmobCount == 0)
            {
                loadFbAd(context);
            } else
            {
                if(m_placementId.length == 2) {
                    loadAdmob(context);
                }
            }
        }
        else {
            // 开启了ADT
            loadAdtAd(context);
        }
    }

    // 加载FB广告
    private void loadFbAd(final Context context) {
        // A new Facebook NativeAd replaces mNativeAd for every attempt. The listener below reads
        // and clears that same field.
        mNativeAd = new NativeAd(context, m_placementId[0]);

        mNativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                if(mNativeAd != null) {
                    mNativeAd.destroy();
                    mNativeAd = null;
                }

                m_isAdReady = false;

                OtherUtil.LogErr("load instl ad err code:", adError.getErrorCode()+" msg:"+adError.getErrorMessage());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(instl_ad_load_error_fb, jsonObj);

                // With a second id, the fallback to AdMob keeps m_isLoadingAd set so no other load
                // starts in between. Without one, loading ends here.
                if(m_placementId.length == 2) {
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

                // A Facebook success resets the provider counter, so the next load tries Facebook
                // first again.
                m_loadAdmobCount = 0;
                m_isAdReady = true;

                if(!mIsPreLoadAd) {
                    showAdDialog(context, 0);
                } else {
                    m_isLoadingAd = false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click on the ad closes the dialog and releases the ad, which also frees the
                // loader for the next show.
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

    // 加载Admob的广告
    private void loadAdmob(final Context context) {
        // Raised before each AdMob request. preLoadAd uses it to decide whether Facebook or AdMob
        // goes first.
        m_loadAdmobCount ++;

        // Only native content ads are requested from the AdMob id. The loaded ad is kept in
        // mNativeContentAd for showAdDialog type 1.
        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        OtherUtil.LogErr("load instl ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(instl_ad_loaded_admob);

                        m_isAdReady = true;
                        mNativeContentAd = nativeContentAd;
                        if(!mIsPreLoadAd) {
                            showAdDialog(context, 1);
                        } else {
                            m_isLoadingAd = false;
                        }
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // An AdMob failure ends the chain: nothing else is tried, and the next
                        // ShowPopViewAd starts a new load.
                        m_isAdReady = false;
                        m_isLoadingAd = false;

                        if(mNativeContentAd != null) {
                            mNativeContentAd.destroy();
                            mNativeContentAd = null;
                        }

                        OtherUtil.LogErr("load instl ad err code:", errorCode);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(instl_ad_load_error_admob, jsonObj);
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

    // 显示Fb广告
    private void initFbAdViews(Context context, NativeAd ad) {
        // A missing ad clears the ready flag and builds no views. The mPopDialog from any earlier
        // show is left as it is.
        if(ad == null) {
            m_isAdReady = false;
            return;
        }

        m_isAdReady = true;

        // initView must run first, because it inflates the layout whose views are filled in below.
        initView(context);

        ad_title.setText(ad.getAdTitle());
        ad_desc.setText(ad.getAdBody());
        ad_open.setText(ad.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(ad.getAdChoicesIcon(), ad_choices);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), ad_image);

        List<View> list = new ArrayList<>();
        boolean canClick = false;
        // When getPAction is false, the title, description and icon are each clickable if the
        // placement allows it. The cover image is clickable only when getCanClickable returns true
        // for the cover rate. When getPAction is true, only the cover image can be added, under
        // the same check. The call-to-action view is always added in both cases.
        if(!mPlacementIdBean.getPAction()) {
            if(mPlacementIdBean.getTitleClickable())
                list.add(ad_title);

            if(mPlacementIdBean.getDescClickable())
                list.add(ad_desc);

            canClick = TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate());
            if(canClick)
                list.add(ad_image);

            if(mPlacementIdBean.getPIconClickable())
                list.add(ad_icon);
        }
        else {
            canClick = TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate());
            if(canClick) {
                list.add(ad_image);
            }
        }
        list.add(ad_open);

        // The call-to-action view and the collected list are registered with the Facebook ad, so
        // taps on those views count as ad clicks.
        ad.registerViewForInteraction(ad_open, list);
    }

    // 显示Admob广告
    private void initAdMobViews(Context context, NativeContentAd ad) {
        initView(context);

        // AdMob needs its assets inside a NativeContentAdView. The inflated ad frame is moved into
        // that view below, and the wrapper is put back into the root layout.
        NativeContentAdView adView = new NativeContentAdView(context);
        if(ad_title != null)
            ad_title.setText(ad.getHeadline());

        if(ad_desc != null)
            ad_desc.setText(ad.getBody());

        if(ad_open != null)
            ad_open.setText(ad.getCallToAction());

        if(ad_image != null) {
            if (!ad.getImages().isEmpty() && ad.getImages().get(0).getDrawable() != null) {
                ad_image.setImageDrawable(ad.getImages().get(0).getDrawable());
            }
        }

        if(ad_icon != null) {
            if (ad.getLogo() != null && ad.getLogo().getDrawable() != null) {
                ad_icon.setImageDrawable(ad.getLogo().getDrawable());
            }
        }


        // Same clickability rules as the Facebook path. Here a view becomes clickable by being
        // assigned as the matching asset view of the AdMob view.
        if(!mPlacementIdBean.getPAction()) {
            if(mPlacementIdBean.getTitleClickable())
                adView.setHeadlineView(ad_title);

            if(mPlacementIdBean.getDescClickable())
                adView.setBodyView(ad_desc);

            if(mPlacementIdBean.getPIconClickable())
                adView.setLogoView(ad_icon);

            if(TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate()))
                adView.setImageView(ad_image);
        }
        else {
            if(TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                adView.setImageView(ad_image);
            }
        }

        adView.setCallToActionView(ad_open);
        // removeAllViews on the frame's current parent detaches it, because a view with a parent
        // cannot be added to another one. That parent is the root layout, so any other children of
        // the root are removed too.
        if(ad_frameLayout.getParent() != null)
        {
            ((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
        }
        adView.addView(ad_frameLayout);
        // setNativeAd comes after the asset views are assigned, so the registered views are the
        // ones set above.
        adView.setNativeAd(ad);

        ad_rootLayout.addView(adView);
    }

    private void loadAdtAd(final Context context) {
        // Adt requests need the proxy to be initialised. If it is not, it is initialised first and
        // the load continues in the success callback.
        if(TSAdProxy.getInstance().isInited()) {
            realLoadAdtAd(context);
        }
        else {
            // The Adt load needs the proxy initialised first. On an init error only an event is
            // sent, no request is made, and a new load may start.
            TSAdProxy.getInstance().init(context, new TSProxyCallBack() {
                @Override
                public void onSuccess() {
                    realLoadAdtAd(context);
                }

                @Override
                public void onError(String message) {
                    OtherUtil.LogErr("load adt instl ad init error:", message);
                    // An init failure only sends an error event. No request is made, and clearing
                    // the flag lets a later call try again.
                    m_isLoadingAd = false;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("code", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DotUtil.sendEventWithExtra(instl_ad_load_error_adt, jsonObj);
                }
            });
        }

    }

    private void realLoadAdtAd(final Context context) {
        // Clearing the old AdInfo first means a stale ad cannot be shown while the new request is
        // pending.
        mAdtAdInfo = null;
        mAdtNativeAd = new com.aiming.mdt.sdk.ad.nativead.NativeAd(context, mPlacementIdBean.getAdtId());
        mAdtNativeAd.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // A ready callback with a null AdInfo changes nothing. The load flags keep the
                // values they had during the request.
                if(adInfo != null) {
                    mAdtAdInfo = adInfo;
                    m_isAdReady = true;

                    OtherUtil.LogErr("load adt instl ad ready");
                    DotUtil.sendEvent(instl_ad_loaded_adt);
                    if(!mIsPreLoadAd) {
                        showAdDialog(context, 2);
                    } else {
                        m_isLoadingAd = false;
                    }
                }
            }

            @Override
            public void onADClick(AdInfo adInfo) {

            }

            @Override
            public void onADFail(String s) {
                m_isAdReady = false;
                m_isLoadingAd = false;
                OtherUtil.LogErr("load adt instl ad failed:", s);
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", s);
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

    // 显示Adt广告
    private void initAdtView(Context context, AdInfo adInfo) {
        initView(context);
        // Adt ads render their media in the MediaView, so it replaces the plain cover image view.
        ad_mediaview.setVisibility(View.VISIBLE);
        ad_image.setVisibility(View.GONE);


        NativeAdView nativeAdView = new NativeAdView(context);

        // The icon is fetched from the ad's URL with Picasso, because AdInfo supplies a URL and
        // not a drawable.
        Picasso.with(context).load(adInfo.getIconUrl()).into(ad_icon);

        ad_title.setText(adInfo.getTitle());
        ad_desc.setText(adInfo.getDesc());
        ad_open.setText(adInfo.getCallToActionText());
        List<View> list = new ArrayList<>();
        boolean canClick = false;
        // Same clickability rules as the Facebook path. The list is registered together with the
        // MediaView through setCallToActionViews.
        if(!mPlacementIdBean.getPAction()) {
            if(mPlacementIdBean.getTitleClickable())
                list.add(ad_title);

            if(mPlacementIdBean.getDescClickable())
                list.add(ad_desc);

            if(mPlacementIdBean.getPIconClickable())
                list.add(ad_icon);

            canClick = TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate());
            if(canClick) {
                list.add(ad_image);
            }
        }
        else {
            canClick = TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate());
            if(canClick) {
                list.add(ad_image);
            }
        }
        list.add(ad_open);

        if(ad_frameLayout.getParent() != null)
        {
            ((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
        }
        nativeAdView.addView(ad_frameLayout);
        nativeAdView.setCallToActionViews(mAdtNativeAd, ad_mediaview, list);
        ad_rootLayout.addView(nativeAdView);
    }

    /**
     * The context is cast to Activity, so a context that is not an Activity throws. That exception
     * is caught below and handled as a show error. A finishing Activity is skipped without
     * changing any flags.
     */
    private void showAdDialog(Context context, int type) {
        try {
            if(((Activity) context).isFinishing()) {
                return;
            }

            if(type == 0) {
                initFbAdViews(context, mNativeAd);
            } else if (type == 1) {
                initAdMobViews(context, mNativeContentAd);
            }
            else if (type == 2) {
                initAdtView(context, mAdtAdInfo);
            }

            if (mPopDialog != null) {
                OtherUtil.LogErr("show instl ad view");
                DotUtil.sendEvent(instl_ad_show);
                // Messages 0 and 1 start the 100 ms countdowns for the close button and the back
                // key. Message 2 starts the per-second close text one second later. Countdowns and
                // clickability are reset before show, so nothing carries over from a previous
                // showing.
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                mCloseTime = 3;
                if (ad_close != null) {
                    ad_close.setClickable(false);
                }
                handler.sendEmptyMessageDelayed(2, 1000);
                mPopDialog.show();

                // The count only rises after a dialog was actually shown, which keeps the video
                // and interstitial rotation in ShowPopViewAd tied to real showings.
                mShowNativeAdTimes++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure while building or showing, the load and ready flags and the provider
            // counter are reset so the next call starts a fresh load. The error is reported, and
            // the popup native ad cache is cleared.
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
            DotUtil.sendEventWithExtra(instl_ad_show_error, jsonObj);
            TSPopNativeAdCache.clearCache();
        }
    }


    /**
     * Created without an explicit Looper, so it uses the Looper of the thread that creates this
     * object, and every countdown runs there. Each message type reposts itself until its counter
     * is used up, and popViewDismiss cancels them all.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Message 0 re-arms every 100 ms while mCloseIconTime is above zero, then makes
                // the close button clickable once. Example: 25 steps take about 2.5 s.
                if (mCloseIconTime <= 0) {
                    try {
                        ad_close.setClickable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mCloseIconTime--;
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            } else if (msg.what == 1) {
                // Message 1 runs down mBackKeyTime in 100 ms steps. The back-key listener checks
                // this field, so reaching zero is what allows back to dismiss the dialog.
                if (mBackKeyTime <= 0) {
                    mBackKeyTime = 0;
                } else {
                    mBackKeyTime--;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            } else if (msg.what == 2) {
                // Message 2 starts one second after show with mCloseTime at 3. It shows "2", then
                // "1", and at 0 it replaces the text with the close drawable.
                mCloseTime--;
                if (mCloseTime <= 0) {
                    if(ad_close != null && mContext != null)
                    {
                        try {
                            ad_close.setText("");
                            ad_close.setBackgroundResource(TSResourceUtil.getDrawable(mContext, "cdts_ad_close"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Removes any queued message 2 once the countdown has finished.
                    handler.removeMessages(2);
                } else {
                    if (ad_close != null) {
                        ad_close.setText(mCloseTime+"");
                    }
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }

        }
    };
}
