/*
 * Shows a full-screen native ad dialog whose content comes from one of three ad networks, and
 * keeps a persistent show counter that limits and redirects showings. showInnerAd is the entry
 * point: it reads the placement settings and uses the counter to sometimes hand off to a video or
 * interstitial ad; otherwise it shows an ad that is already ready or calls preLoadAd. preLoadAd
 * picks a network, and each load callback updates the shared m_isAdReady and m_isLoadingAd flags
 * and calls showAdDialog unless m_isPreload is set. showAdDialog rebuilds the dialog through
 * initView and a per-network binder, then starts handler timers that gate the close button and the
 * Back key. Closing the dialog or clicking the ad tears everything down in popViewDismiss and
 * starts a preload for the next showing.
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

/**
 * All state is kept in instance fields that the ad callbacks, the handler and the public methods
 * share. Only showInnerAd is synchronized, so the fields are read and written on whichever thread
 * each SDK callback uses.
 */
public class TSInnerNativeAdViewEx {
    /**
     * Created lazily by getInstance. The constructor is public, so other instances can still be
     * made with their own state.
     */
    private static TSInnerNativeAdViewEx s_Inner_native_adview = null;

    /**
     * Analytics event names passed to DotUtil; each network has a request, loaded and error event.
     */
    private final String inner_ad_request_fb = "inner_ad_request_fb";
    private final String inner_ad_loaded_fb = "inner_ad_loaded_fb";
    private final String inner_ad_load_error_fb = "inner_ad_load_error_fb";

    private final String inner_ad_request_admob = "inner_ad_request_admob";
    private final String inner_ad_loaded_admob = "inner_ad_loaded_admob";
    private final String inner_ad_load_error_admob = "inner_ad_load_error_admob";

    private final String inner_ad_request_adt= "inner_ad_request_adt";
    private final String inner_ad_loaded_adt = "inner_ad_loaded_adt";
    private final String inner_ad_load_error_adt = "inner_ad_load_error_adt";

    /**
     * Sent from showAdDialog when the dialog is shown or when building it throws.
     */
    private final String inner_ad_show = "inner_ad_show";
    private final String inner_ad_show_error = "inner_ad_show_error";



    /**
     * These fields are reassigned on every initView call, so they always refer to the views of the
     * most recently built dialog.
     */
    private Dialog mPopDialog;
    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;
    private ImageView ad_choice;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;
    private TextView ad_close;
    private MediaView ad_mediaview;


    /**
     * Read only inside the load callbacks: when false, a finished load opens the dialog at once.
     */
    private boolean m_isPreload = false;
    /**
     * Set to true by showAdDialog and left true while the dialog is open; it is cleared by
     * popViewDismiss or by a failure.
     */
    private boolean m_isLoadingAd = false;
    private boolean m_isAdReady = false;


    /**
     * Index 0 holds the Facebook placement and index 1 the AdMob one. When the placement bean is
     * empty, preLoadAd replaces the whole array with the split config, so its length can be other
     * than 2.
     */
    private String[] m_placementId = new String[2];
    private NativeAd m_NativeAd;
    private NativeContentAd m_NativeContentAd;

    /**
     * Native ad and its loaded data from the adt network. mAdtAdInfo is non-null only after
     * onADReady, which is how showInnerAd tells that this network holds the ready ad.
     */
    private com.aiming.mdt.sdk.ad.nativead.NativeAd mAdtNativeAd = null;
    private AdInfo mAdtAdInfo = null;

    private TSPlacementIdBean mPlacementIdBean;
    private Context mContext;


    // close button delay time
    private int mCloseIconTime = 0;
    // delay time after pressing the Back button
    private int mBackKeyTime = 0;
    // close button countdown in seconds
    private int mCloseTime = 3;


    /**
     * Number of AdMob loads in the current cycle. When it is 0, preLoadAd tries Facebook;
     * otherwise it tries AdMob. Example: Facebook fails and loadAdmob raises it to 1; the next
     * preLoadAd goes straight to AdMob and raises it to 2; the one after that resets it to 0 and
     * tries Facebook again.
     */
    private int m_loadAdmobCount = 0;

    public TSInnerNativeAdViewEx(){

    }

    /**
     * Lazy creation without locking, so two threads calling this for the first time could each
     * build an instance.
     */
    public static TSInnerNativeAdViewEx getInstance() {
        if(s_Inner_native_adview == null) {
            s_Inner_native_adview = new TSInnerNativeAdViewEx();
        }
        return s_Inner_native_adview;
    }

    /**
     * Returns the object to its idle state: it clears both flags and any stored adt data, stops
     * all timers, destroys whichever ad objects exist and dismisses the dialog. The dialog itself
     * is kept and is replaced on the next initView.
     */
    private void popViewDismiss() {
        m_isLoadingAd = false;
        m_isAdReady = false;
        mAdtAdInfo = null;
        // Passing null removes every pending message, so no timer tick touches the close button
        // after dismissal.
        handler.removeCallbacksAndMessages(null);
        if (m_NativeAd != null) {
            m_NativeAd.destroy();
            m_NativeAd = null;
        }
        if (m_NativeContentAd != null) {
            m_NativeContentAd.destroy();
            m_NativeContentAd = null;
        }
        // The adt ad needs a context to be destroyed. Without one, the reference is kept.
        if (mAdtNativeAd != null && mContext != null) {
            mAdtNativeAd.destroy(mContext);
            mAdtNativeAd = null;
        }
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
    }

    /**
     * Needs mPlacementIdBean to be set first, which showInnerAd and preLoadAd do. The configured
     * delays are divided by 100 because the handler counts them down in 100 ms ticks. For example,
     * a PTime of 1500 gives 15 ticks, so the close button turns clickable after about 1.5 seconds.
     */
    public void initView(final Context context) {
        mCloseIconTime = mPlacementIdBean.getPTime() /100;
        mBackKeyTime = mPlacementIdBean.getPBack_Time() / 100;
        // A new Dialog is created on each call. Any earlier one is only dismissed through
        // popViewDismiss.
        mPopDialog = new Dialog(context, TSResourceUtil.getStyle(context, "cdts_dialog_fullscreen"));
        mPopDialog.setContentView(TSResourceUtil.getLayout(context, "cdts_inner_popview"));

        ad_rootLayout = (FrameLayout)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_root"));
        ad_frameLayout = (FrameLayout)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_fl"));

        ad_choice = (ImageView)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_fb_ad_choice"));
        ad_icon = (ImageView)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_icon"));
        ad_image = (ImageView)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_image"));
        ad_title = (TextView)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_title"));
        ad_desc = (TextView)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_desc"));
        ad_open = (TextView)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_open"));
        ad_close = (TextView)mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_close"));
        ad_mediaview = (MediaView) mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_mediaview"));

        // A placement with PBig set gets a larger close button of 35 dp on each side.
        if (mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams params = ad_close.getLayoutParams();
            params.height = DeviceUtil.dpTopx(context, 35.0F);
            params.width = DeviceUtil.dpTopx(context, 35.0F);
            ad_close.setLayoutParams(params);
        }

        // The button starts unclickable; handler message 0 enables it once mCloseIconTime reaches
        // 0.
        ad_close.setClickable(false);
        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popViewDismiss();
                // Preloads with isPreLoadAd true, so the next ad is stored for a later showInnerAd
                // call instead of being shown at once.
                preLoadAd(context, true);
            }
        });

        mPopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Only the first press is handled. Both the DOWN and the UP events reach this
                // point. DOWN is always consumed, and the dialog closes on UP only when the
                // placement allows Back and the back-key countdown has run out.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    if (mPlacementIdBean.getPBack()){
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP ) {
                            if (mBackKeyTime <= 0 ) {
                                m_isLoadingAd = false;
                                popViewDismiss();
                                preLoadAd(context, true);
                                // Returns false after the dialog has already been dismissed. In
                                // every other Back case the key is swallowed below.
                                return false;
                            }
                        }
                    }
                    // back key is consumed while closing by back is not allowed yet
                    return true;
                }
                return false;
            }
        });

        // Sizes the dialog window to the full default display size.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = mPopDialog.getWindow().getAttributes();
        lp.width = width;
        lp.height= height;
        mPopDialog.getWindow().setAttributes(lp);
    }


    /**
     * Each call either hands off to a video or interstitial ad, shows an ad that is already ready,
     * or starts a load that shows its ad on arrival. Without a network connection it only clears
     * the flags.
     */
    public synchronized void showInnerAd(Context context){
        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show inner ad no network");
            m_isLoadingAd = false;
            m_isAdReady = false;
        } else {
            mContext = context;
            // The placement settings are looked up by the first comma-separated ID in the config.
            mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_inner_ad_id.split(",")[0]);
            int inner_ad_show_times = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
            //Can you show pop-up videos
            if (inner_ad_show_times > 0 && mPlacementIdBean.getPVideoInvalTime()>0 && (inner_ad_show_times % mPlacementIdBean.getPVideoInvalTime() == 0)){
                OtherUtil.LogErr("show inner video");
                TSAdProxy.getInstance().showVideoAd(context);
                SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", inner_ad_show_times + 1);
                //Can you show pop-up interstitial ads
            } else if (inner_ad_show_times > 0 && mPlacementIdBean.getPInstlInvalTime() > 0 && (inner_ad_show_times % mPlacementIdBean.getPInstlInvalTime() == 0)){
                OtherUtil.LogErr("show interstitial ad");
                TSAdProxy.getInstance().showInterstitialAd(context);
                SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", inner_ad_show_times + 1);

            } else if (m_isAdReady){
                if(m_NativeAd != null) {
                    showAdDialog(context, 0);
                    OtherUtil.LogErr("start show inner ad 0");
                } else if (m_NativeContentAd != null) {
                    showAdDialog(context, 1);
                    OtherUtil.LogErr("start show inner ad 1");
                } else if (mAdtAdInfo != null){
                    showAdDialog(context, 2);
                    OtherUtil.LogErr("start show inner ad 2");
                }
            } else {
                // With no ready ad, it loads with isPreLoadAd false, so the ad opens as soon as
                // its callback fires.
                preLoadAd(context, false);
            }
        }
    }

    public boolean isLoadingAd(){
        return m_isLoadingAd;
    }

    public boolean isAdReady(){
        return m_isAdReady;
    }


    // Loads the inner native ad; it is shown right after loading unless isPreLoadAd is set
    public void preLoadAd(Context context, boolean isPreLoadAd){
        // Network loss and a null context both only clear the flags; no load is started.
        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show inner ad no network");
            m_isLoadingAd = false;
            m_isAdReady = false;
        }else if (context == null) {
            m_isLoadingAd = false;
            m_isAdReady = false;
        } else {
            mContext = context;
            String ad_id = AdConfig.s_fb_inner_ad_id.split(",")[0];
            mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(ad_id);

            int inner_ad_show_times = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
            // Show cap: no load once the count reaches getScreenNum. Example: a ScreenNum of 10
            // and a count of 10 stop all loading. The count grows with each dialog build and with
            // each video or interstitial hand-off.
            if(inner_ad_show_times >= mPlacementIdBean.getScreenNum()) {
                m_isLoadingAd = false;
                m_isAdReady = false;
            } else {
                // An empty bean placement means both IDs come from the config. Otherwise, the bean
                // supplies the Facebook ID and the config's second entry, if any, supplies the
                // AdMob ID.
                if (mPlacementIdBean.getPlaceMent().equalsIgnoreCase("")){
                    m_placementId = AdConfig.s_fb_inner_ad_id.split(",");
                }else {
                    m_placementId[0] = mPlacementIdBean.getPlaceMent();
                    if (AdConfig.s_fb_inner_ad_id.split(",").length > 1){
                        m_placementId[1] = AdConfig.s_fb_inner_ad_id.split(",")[1];
                    }
                }

                // Starts a new Facebook-then-AdMob cycle after two AdMob attempts.
                if (m_loadAdmobCount >= 2) {
                    m_loadAdmobCount = 0;
                }

                // When s_open_adt is on, every load goes to the adt network and the Facebook and
                // AdMob order is skipped.
                if(!AdConfig.s_open_adt) {
                    if (m_loadAdmobCount == 0) {
                        loadFbAd(context);
                    } else {
                        // AdMob uses m_placementId[1], so it is only tried when the array holds
                        // exactly two IDs.
                        if (m_placementId.length == 2){
                            loadAdmob(context);
                        }
                    }
                } else {
                    loadAdtAd(context);
                }
                // This flag is set after the load call but is read only in the asynchronous load
                // callback. If it is false, the ad is shown as soon as it loads.
                m_isPreload = isPreLoadAd;
            }
        }
    }

    /**
     * Marks a load in progress, creates a Facebook NativeAd for m_placementId[0], attaches the
     * callbacks and starts the load. The NativeAd object is stored before loading, so
     * popViewDismiss can destroy it even while the load is still pending.
     */
    private void loadFbAd(final Context context) {
        m_isAdReady = false;
        m_isLoadingAd = true;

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
                DotUtil.sendEventWithExtra(inner_ad_load_error_fb,jsonObj);
                // The failed ad is destroyed so that showInnerAd does not treat a non-null
                // m_NativeAd as ready.
                if (m_NativeAd != null) {
                    m_NativeAd.destroy();
                    m_NativeAd = null;
                }

                m_isLoadingAd = false;
                m_isAdReady = false;
                // Falls back to AdMob within the same request; loadAdmob raises m_loadAdmobCount,
                // so the next preLoadAd also starts with AdMob.
                if (m_placementId.length == 2 && m_placementId[1] != null){
                    loadAdmob(context);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load inner ad ready:" + m_placementId[0]);
                DotUtil.sendEvent(inner_ad_loaded_fb);

                m_isAdReady = true;
                m_isLoadingAd = false;
                // A Facebook success resets the counter, so the next load tries Facebook first
                // again.
                m_loadAdmobCount = 0;

                if (!m_isPreload ){
                    showAdDialog(context, 0);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicking closes the dialog and preloads the next ad without showing it.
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
     * Raises m_loadAdmobCount before loading, since preLoadAd uses this count to choose between
     * networks. This method has no further fallback: a failure only clears the flags and any
     * stored content ad.
     */
    private void loadAdmob(final Context context) {
        m_loadAdmobCount++;
        m_isLoadingAd = true;

        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        OtherUtil.LogErr("load inner ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(inner_ad_loaded_admob);

                        m_isLoadingAd = false;
                        m_isAdReady = true;
                        // Stored so that showInnerAd and showAdDialog type 1 can find it.
                        // m_NativeAd is not cleared here, but it is null after a Facebook failure.
                        m_NativeContentAd = ad;
                        if (!m_isPreload) {
                            showAdDialog(context, 1);
                        }
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        OtherUtil.LogErr("load inner ad err code:", errorCode);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(inner_ad_load_error_admob,jsonObj);

                        m_isLoadingAd = false;
                        m_isAdReady = false;
                        if (m_NativeContentAd != null) {
                            m_NativeContentAd.destroy();
                            m_NativeContentAd = null;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // Only clears the loading flag; the ready flag and the ad are set in
                        // onContentAdLoaded.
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
     * Builds a fresh dialog, raises the show counter, fills in the Facebook assets and registers
     * the clickable views. Needs m_NativeAd to be loaded.
     */
    private void initFbAdViews(Context context){
        initView(context);

        int inner_ad_show_times = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
        SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", inner_ad_show_times + 1);

        ad_title.setText(m_NativeAd.getAdTitle());
        ad_desc.setText(m_NativeAd.getAdBody());
        ad_open.setText(m_NativeAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdChoicesIcon(), ad_choice);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdCoverImage(), ad_image);

        List<View> list=new ArrayList<View>();
        // When PAction is false, each asset the placement marks as clickable is registered. When
        // it is true, only the cover image (if the rate check passes) and the open button are
        // registered.
        if (!mPlacementIdBean.getPAction()) {
            if(mPlacementIdBean.getTitleClickable()){
                list.add(ad_title);
            }
            if (mPlacementIdBean.getDescClickable()) {
                list.add(ad_desc);
            }
            // TSAdStrategy decides from the placement's cover rate whether the image takes clicks
            // this time.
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
        // ad_open is passed as the ad's view, and list holds the views that react to clicks.
        // ad_open is always in that list.
        m_NativeAd.registerViewForInteraction(ad_open, list);
    }

    /**
     * Builds a fresh dialog, raises the show counter, copies the AdMob assets into the shared
     * views and wraps the ad frame in a NativeContentAdView. An asset view is registered with that
     * wrapper only when the placement allows it to take clicks.
     */
    private void initAdMobViews(Context context, NativeContentAd admobAd){
        initView(context);

        int inner_ad_show_times = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
        SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", inner_ad_show_times + 1);

        NativeContentAdView adView = new NativeContentAdView(context);

        if (ad_title != null){
            ad_title.setText(admobAd.getHeadline());
        }
        if (ad_desc != null){
            ad_desc.setText(admobAd.getBody());
        }
        if (ad_open != null){
            ad_open.setText(admobAd.getCallToAction());
        }
        // Only the first image is used, and only when its drawable is already available.
        if (ad_image != null && !admobAd.getImages().isEmpty() && admobAd.getImages().get(0).getDrawable() != null){
            ad_image.setImageDrawable(admobAd.getImages().get(0).getDrawable());
        }
        if (ad_icon != null && admobAd.getLogo() != null && admobAd.getLogo().getDrawable() != null ){
            ad_icon.setImageDrawable(admobAd.getLogo().getDrawable());
        }

        if (!mPlacementIdBean.getPAction()) {
            if(mPlacementIdBean.getTitleClickable()){
                adView.setHeadlineView(ad_title);
            }
            if (mPlacementIdBean.getDescClickable()) {
                adView.setBodyView(ad_desc);
            }
            if (mPlacementIdBean.getPIconClickable()) {
                adView.setLogoView(ad_icon);
            }
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                adView.setImageView(ad_image);
            }
        } else {
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                adView.setImageView(ad_image);
            }
        }
        // the open button is always the call-to-action view
        adView.setCallToActionView(ad_open);

        // A view can have only one parent, so the frame's current parent is emptied before the
        // frame is added to the new wrapper; otherwise addView would throw.
        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
        }
        adView.addView(ad_frameLayout);
        adView.setNativeAd(admobAd);

        // The wrapper, now holding the ad frame, goes back into the root layout.
        ad_rootLayout.addView(adView);
    }

    /**
     * Initializes the proxy first when needed, then loads. An init error is only logged and
     * reported, and the flags are left as they are.
     */
    private void loadAdtAd(final Context context){
        if(TSAdProxy.getInstance().isInited()){
            realLoadAdtAd(context);
        }else {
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
                    DotUtil.sendEventWithExtra(inner_ad_load_error_adt,jsonObj);
                }
            });
        }
    }

    /**
     * Drops any earlier adt data, creates the adt native ad for the placement's adt ID and starts
     * the load. Ready data is kept in mAdtAdInfo for showAdDialog type 2.
     */
    private void realLoadAdtAd(final Context context){
        mAdtAdInfo = null;
        mAdtNativeAd = new com.aiming.mdt.sdk.ad.nativead.NativeAd(context, mPlacementIdBean.getAdtId());
        mAdtNativeAd.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // A null adInfo is ignored, and the flags stay as they were.
                if (adInfo != null) {
                    mAdtAdInfo = adInfo;

                    m_isLoadingAd = false;
                    m_isAdReady = true;

                    OtherUtil.LogErr("load adt inner ad ready");
                    DotUtil.sendEvent(inner_ad_loaded_adt);
                    if (!m_isPreload) {
                        showAdDialog(context, 2);
                    }
                }
            }

            @Override
            public void onADFail(String s) {
                m_isAdReady = false;
                m_isLoadingAd = false;

                OtherUtil.LogErr("load adt inner ad failed:", s);
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(inner_ad_load_error_adt,jsonObj);
            }

            @Override
            public void onADClick(AdInfo adInfo) {
            }
        });

        OtherUtil.LogErr("start load adt inner", mPlacementIdBean.getAdtId());
        DotUtil.sendEvent(inner_ad_request_adt);
        mAdtNativeAd.loadAd(context);
    }

    /**
     * Builds a fresh dialog, raises the show counter and shows the media view in place of the
     * cover image. It then loads the icon with Picasso and binds the clickable views through
     * NativeAdView. Relies on mAdtNativeAd being the ad that produced adInfo.
     */
    private void initAdtView(Context context, AdInfo adInfo) {
        initView(context);

        int inner_ad_show_times = SharedPref.getInt(context, "INNER_AD_SHOW_TIMES", 0);
        SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", inner_ad_show_times + 1);

        ad_mediaview.setVisibility(View.VISIBLE);
        ad_image.setVisibility(View.GONE);

        NativeAdView nativeAdView = new NativeAdView(context);

        Picasso.with(context).load(adInfo.getIconUrl()).into(ad_icon);
        ad_title.setText(adInfo.getTitle());
        ad_desc.setText(adInfo.getDesc());
        ad_open.setText(adInfo.getCallToActionText());

        List<View> list=new ArrayList<View>();
        if (!mPlacementIdBean.getPAction()) {
            if(mPlacementIdBean.getTitleClickable()){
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

        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
        }
        nativeAdView.addView(ad_frameLayout);
        // Links the click views and the media view to mAdtNativeAd.
        nativeAdView.setCallToActionViews(mAdtNativeAd, ad_mediaview, list);

        ad_rootLayout.addView(nativeAdView);
    }

    /**
     * Created with the default constructor, so it runs on the Looper of the thread that built this
     * object. It runs three timers: what 0 gates the close button, what 1 counts down the Back
     * delay (both in 100 ms ticks), and what 2 drives the visible per-second countdown on the
     * close button.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                // Each tick decrements the counter and schedules the next one; when it reaches 0
                // or below, the button accepts clicks.
                if(mCloseIconTime <= 0) {
                    ad_close.setClickable(true);
                } else {
                    mCloseIconTime--;
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            } else if (msg.what == 1) {
                // The Back handler reads mBackKeyTime directly, so this countdown only has to
                // reach 0.
                if (mBackKeyTime <= 0){
                    mBackKeyTime = 0;
                } else {
                    mBackKeyTime--;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            } else if (msg.what == 2){

                // Example with mCloseTime 3: the first tick, 1 s after the show, displays 2, the
                // next displays 1, and the third reaches 0 and swaps in the close icon.
                // Clickability is set only by timer 0, not by this countdown.
                mCloseTime--;
                if (mCloseTime <= 0) {
                    if(ad_close != null && TSInnerNativeAdViewEx .this.mContext != null){
                        try{
                            ad_close.setText("");
                            ad_close.setBackgroundResource(TSResourceUtil.getDrawable(TSInnerNativeAdViewEx .this.mContext, "cdts_ad_close"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops any pending countdown tick once the icon is shown.
                    handler.removeMessages(2);
                } else {
                    if(ad_close != null){
                        ad_close.setText(""+ mCloseTime);
                    }
                    handler.sendEmptyMessageDelayed(2, 1000);
                }

            }
        }
    };

    /**
     * Type 0 is Facebook, 1 is AdMob and 2 is adt. The context is cast to Activity, so a
     * non-Activity context throws here, and the catch block below reports it as a show error.
     */
    private void showAdDialog(Context context, int type){
        m_isLoadingAd = true;

        try {
            if (((Activity) context).isFinishing()) {
                m_isLoadingAd = false;
                m_isAdReady = false;
                return;
            }

            if (type == 0){
                initFbAdViews(context);
            }else if (type == 1){
                initAdMobViews(context,m_NativeContentAd);
            }else if (type == 2){
                initAdtView(context, mAdtAdInfo);
            }
            // Only reached with a null dialog when the type matched no branch and no dialog was
            // ever built.
            if(mPopDialog == null) {
                m_isLoadingAd = false;
                m_isAdReady = false;
                return;
            }

            // Both delay countdowns start at once from the values initView just set.
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(1);

            // The visible countdown restarts at 3 for every showing, and its first tick comes 1 s
            // later.
            mCloseTime = 3;
            if (ad_close != null) {
                ad_close.setClickable(false);
            }
            handler.sendEmptyMessageDelayed(2, 1000);

            //show pop up advertising
            mPopDialog.show();
            OtherUtil.LogErr("show inner ad ");
            DotUtil.sendEvent(inner_ad_show);

        } catch (Exception e) {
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
