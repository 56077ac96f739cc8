/*
 * Shows a single splash native ad inside this FrameLayout, loaded from Facebook Audience Network,
 * from AdMob, or from the adt SDK. Construction with attributes builds the layout, works out
 * placement ids from the comma-separated AdConfig.s_fb_splash_ad_id and the strategy placement
 * bean, and starts exactly one load path chosen by AdConfig.s_open_adt. A Facebook error falls
 * back to AdMob when a second id exists. Each successful path fills the same inflated title, body,
 * call-to-action and image views, registers the clickable views with its SDK, adds the layout to
 * this view, reports events through DotUtil and calls the OnAdLoadFinishListener. destroy releases
 * whichever Facebook or adt ad was created.
 */
package com.dalnevan.ads.sdk.Views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aiming.mdt.sdk.ad.nativead.MediaView;
import com.aiming.mdt.sdk.ad.nativead.NativeAd;
import com.aiming.mdt.sdk.ad.nativead.NativeAdListener;
import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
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
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSSplashNativeAdView extends FrameLayout{
	/**
	 * Event names passed to DotUtil; the Facebook and AdMob paths share the plain names, while the
	 * adt path reports with the _adt variants.
	 */
	private final String splash_ad_request = "splash_ad_request";
	private final String splash_ad_loaded = "splash_ad_loaded";
	private final String splash_ad_load_error = "splash_ad_load_error";
	private final String splash_ad_request_adt = "splash_ad_request_adt";
	private final String splash_ad_loaded_adt = "splash_ad_loaded_adt";
	private final String splash_ad_load_error_adt = "splash_ad_load_error_adt";
	private final String splash_ad_show = "splash_ad_show";
	/**
	 * Inflated splash layout; it is added to this FrameLayout only after an ad loads, so the view
	 * stays empty until then.
	 */
	private View view;
	private ImageView ad_icon,ad_choice,ad_image;
	private TextView ad_title,ad_desc,ad_open;
	private com.facebook.ads.NativeAd mNativeAd;
	private MediaView ad_mediaview;
	private FrameLayout ad_rootLayout, ad_frameLayout;
	private NativeAd mAdtNativeAd;
    private Context mContext;
    private TSPlacementIdBean mPlacementIdBean;
	/**
	 * Index 0 holds the Facebook id and index 1 the AdMob fallback id; the array is replaced
	 * wholesale when the strategy has no placement, so its length can differ from 2.
	 */
	private String[] m_placementId = new String[2];
    /**
     * Unlike the other two constructors, this one sets no context and starts no load.
     */
    public TSSplashNativeAdView(Context context) {
        super(context);
    }

    public TSSplashNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initViews();
    }

    public TSSplashNativeAdView(Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        initViews();
    }

    private void initViews() {
		// Only the first configured id is used as the key for the strategy lookup.
		String ad_id = AdConfig.s_fb_splash_ad_id.split(",")[0];
		mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(ad_id);

		// Inflating with a null root drops the XML root's layout params, so full-size params are
		// set explicitly right after.
		view = LayoutInflater.from(mContext).inflate(TSResourceUtil.getLayout(mContext, "cdts_ad_splash"),null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		
		ad_rootLayout = (FrameLayout) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_root"));
		ad_frameLayout = (FrameLayout) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_fl"));
		ad_choice = (ImageView) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_choices"));
		ad_icon = (ImageView) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_icon"));
		ad_image = (ImageView) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_image"));
		ad_title = (TextView) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_title"));
		ad_desc = (TextView) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_desc"));
		ad_open = (TextView) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_open"));
		ad_mediaview = (MediaView) view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_medaview"));
		
		//without a strategy placement use the configured ids, otherwise the strategy placement replaces the first one
		if (mPlacementIdBean.getPlaceMent().equalsIgnoreCase("")) {
			// For example "a,b" gives ["a","b"], while "a" alone gives a one-element array, which
			// is why the fallback check tests the length.
			m_placementId = AdConfig.s_fb_splash_ad_id.split(",");
		}else{
			m_placementId[0] = mPlacementIdBean.getPlaceMent();
			// With only one configured id, slot 1 stays null and the AdMob fallback is disabled.
			if (AdConfig.s_fb_splash_ad_id.split(",").length > 1) {
				m_placementId[1] = AdConfig.s_fb_splash_ad_id.split(",")[1];
			}
		}
		
		// Only one network path runs per view: Facebook (with its AdMob fallback) or adt, never
		// both.
		if(!AdConfig.s_open_adt){
			loadAd();
		}else{
			loadAdtAd();
		}

	}
    
    private void loadAd() {
		// An empty or missing primary id means no request is made and no event is sent.
		if (m_placementId[0] == null || m_placementId[0].equalsIgnoreCase("")) {
			return;
		}

		mNativeAd = new com.facebook.ads.NativeAd(mContext, m_placementId[0]);
		mNativeAd.setAdListener(new AdListener() {
			
			@Override
			public void onError(Ad ad, AdError adError) {
				// The failure is logged and reported with code and message before any fallback; a
				// JSONException only prints, and the event is still sent with whatever was put.
				OtherUtil.LogErr("splash ad load failed code:"+adError.getErrorCode()+" msg:"+adError.getErrorMessage());

				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("code", adError.getErrorCode());
					jsonObj.put("msg", adError.getErrorMessage());
				} catch (JSONException e) {
					e.printStackTrace();

				}
				DotUtil.sendEventWithExtra(splash_ad_load_error, jsonObj);

				// The AdMob fallback runs only when the id array has a second id.
				if(m_placementId.length > 1 && m_placementId[1] != null){
					loadAdMob();
				}
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				DotUtil.sendEvent(splash_ad_loaded);
				OtherUtil.LogErr("splash ad ready");

				// Visibility is set only on success; no path in this class hides the view again.
				setVisibility(VISIBLE);
				ad_title.setText(mNativeAd.getAdTitle());
				ad_desc.setText(mNativeAd.getAdBody());
				ad_open.setText(mNativeAd.getAdCallToAction());
				
				com.facebook.ads.NativeAd.downloadAndDisplayImage(mNativeAd.getAdChoicesIcon(), ad_choice);
				com.facebook.ads.NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), ad_icon);
				com.facebook.ads.NativeAd.downloadAndDisplayImage(mNativeAd.getAdCoverImage(), ad_image);
				
				RelativeLayout.LayoutParams mediaViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mediaViewLayoutParams.addRule(RelativeLayout.END_OF);
				
				List<View> list = new ArrayList<View>();

				// The bean is looked up again here rather than read from mPlacementIdBean. When it
				// is missing or getPAction is false, every asset view is clickable; otherwise only
				// the call-to-action is.
				TSPlacementIdBean pb = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_splash_ad_id.split(",")[0]);
				if(pb == null || !pb.getPAction()){
					list.add(ad_title);
					list.add(ad_desc);
					list.add(ad_open);
					list.add(ad_image);
					list.add(ad_icon);
				}
				
				// The list always ends with ad_open, so the call-to-action is clickable in either
				// case.
				list.add(ad_open);
				//Register reports impressions and clicks
				mNativeAd.registerViewForInteraction(ad_open, list);

				addView(view);

				OtherUtil.LogErr("splash ad show");
				DotUtil.sendEvent(splash_ad_show);
				// On the Facebook path the listener runs after the layout is attached; the AdMob
				// and adt paths call it before filling the views.
				onAdLoadFinishListener.onAdLoad();
			}
			
			@Override
			public void onAdClicked(Ad ad) {
				
			}
			
					@Override
					public void onLoggingImpression(Ad ad) {
						
					}
		});
		
		DotUtil.sendEvent(splash_ad_request);
		OtherUtil.LogErr("start load splash ad:"+m_placementId[0]);

		mNativeAd.loadAd();
	}

	/**
	 * Reached only from the Facebook error callback, and only when slot 1 holds an id.
	 */
	private void loadAdMob(){
				AdLoader adLoader = new AdLoader.Builder(mContext, m_placementId[1])
				.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd ad) {

						onAdLoadFinishListener.onAdLoad();

						OtherUtil.LogErr("load splash ad ready:"+m_placementId[1]);

						DotUtil.sendEvent(splash_ad_loaded);

						setVisibility(VISIBLE);

						NativeContentAdView adView = new NativeContentAdView(mContext);

						if(ad_title != null){
							ad_title.setText(ad.getHeadline());
						}
						if(ad_desc != null){
							ad_desc.setText(ad.getBody());
						}
						if(ad_open != null){
							ad_open.setText(ad.getCallToAction());
						}

						if(ad_image != null){
							if(!ad.getImages().isEmpty() && ad.getImages().get(0).getDrawable() != null){
								ad_image.setImageDrawable(ad.getImages().get(0).getDrawable());
							}
						}
						
						if(ad_icon != null){
							if(ad.getLogo() != null && ad.getLogo().getDrawable() != null){
								ad_icon.setImageDrawable(ad.getLogo().getDrawable());
							}
						}

						// Unlike the Facebook path, this uses the bean read at construction; with
						// getPAction true only the call-to-action is registered.
						if(!mPlacementIdBean.getPAction()){
							// Register the asset views with the native ad view.
							adView.setHeadlineView(ad_title);
							adView.setBodyView(ad_desc);
							adView.setLogoView(ad_icon);
							adView.setImageView(ad_image);
						}

						adView.setCallToActionView(ad_open);

						// A view can have only one parent, so ad_frameLayout is detached first;
						// removeAllViews also clears any siblings in that parent.
						if(ad_frameLayout.getParent() != null){
							((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
						}

						adView.addView(ad_frameLayout);
						// setNativeAd comes after all asset views are set on adView so that the
						// registered views are the ones tracked.
						adView.setNativeAd(ad);

						ad_rootLayout.addView(adView);

						addView(view);
						OtherUtil.LogErr("splash ad show");
						DotUtil.sendEvent(splash_ad_show);
					}
				})
				.withAdListener(new com.google.android.gms.ads.AdListener(){
					@Override
					public void onAdFailedToLoad(int errorCode) {
						// A failure here is only logged and reported; there is no further fallback
						// and the finish listener is not called.
						OtherUtil.LogErr("load splash ad err code:",errorCode);

						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("code", errorCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						DotUtil.sendEventWithExtra(splash_ad_load_error, jsonObj);

					}

					@Override
					public void onAdLoaded() {

					}

					@Override
					public void onAdClicked() {

					}
				})
				.withNativeAdOptions(new NativeAdOptions.Builder()
						.build()).build();

				OtherUtil.LogErr("start load splash ad:",m_placementId[1]);
				DotUtil.sendEvent(splash_ad_request);
				adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Every success path calls the listener without a null check, and loading starts inside the
	 * constructor, so set it right after creating the view.
	 */
	public void setOnAdLoadFinishListener(OnAdLoadFinishListener onAdLoadFinishListener) {
		this.onAdLoadFinishListener = onAdLoadFinishListener;
	}

	private OnAdLoadFinishListener onAdLoadFinishListener = null;
	public interface OnAdLoadFinishListener {
    	void onAdLoad();
    }
	
	/**
	 * When proxy initialisation fails, onError does nothing, so no adt request or event follows.
	 */
	private void loadAdtAd(){
		if(!TSAdProxy.getInstance().isInited()){
			TSAdProxy.getInstance().init(mContext, new TSProxyCallBack() {
				
				@Override
				public void onSuccess() {
					realLoadAdtAd();
				}
				
				@Override
				public void onError(String error) {
					
				}
			});
		}else{
			realLoadAdtAd();
		}
	}

	private void realLoadAdtAd(){
		// The adt id comes from the strategy bean read at construction, not from the configured id
		// string.
		mAdtNativeAd = new NativeAd(mContext, mPlacementIdBean.getAdtId());
		mAdtNativeAd.setListener(new NativeAdListener() {
			@Override
			public void onADReady(AdInfo adInfo) {
				// A null AdInfo is ignored, leaving the view empty and the listener uncalled.
				if(adInfo != null){
					onAdLoadFinishListener.onAdLoad();

					OtherUtil.LogErr("load adt splash ad ready");
					DotUtil.sendEvent(splash_ad_loaded_adt);

					setVisibility(VISIBLE);

					// On this path the media view takes the image slot, so the static image view
					// is hidden.
					ad_mediaview.setVisibility(VISIBLE);
					ad_image.setVisibility(GONE);

					NativeAdView adView = new NativeAdView(mContext);

					Picasso.with(mContext).load(adInfo.getIconUrl()).into(ad_icon);
					ad_title.setText(adInfo.getTitle());
					ad_desc.setText(adInfo.getDesc());
					ad_open.setText(adInfo.getCallToActionText());

					List<View> list = new ArrayList<View>();

					if(!mPlacementIdBean.getPAction()){
						list.add(ad_title);
						list.add(ad_desc);
						list.add(ad_icon);
						list.add(ad_image);
					}
					list.add(ad_open);

					if(ad_frameLayout.getParent() != null){
						((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
					}

					adView.addView(ad_frameLayout);

					// The media view and list are handed to the adt SDK together so it can track
					// clicks on them.
					adView.setCallToActionViews(mAdtNativeAd, ad_mediaview, list);

					// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so on this path the layout
					// keeps full width but wraps its height.
					view.getLayoutParams().width = -1;
					view.getLayoutParams().height = -2;

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.END_OF);

					ad_rootLayout.addView(adView, layoutParams );

					addView(view);
				}
			}

			@Override
			public void onADClick(AdInfo adInfo) {
			}

			@Override
			public void onADFail(String s) {
				OtherUtil.LogErr("load adt splash ad failed:",s);

				JSONObject jsonObj = new JSONObject();
				try {
					// The failure string is stored under "code" even though it is text.
					jsonObj.put("code", s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DotUtil.sendEventWithExtra(splash_ad_load_error_adt, jsonObj);

			}
		});

		OtherUtil.LogErr("start load adt splash",mPlacementIdBean.getAdtId());
		DotUtil.sendEvent(splash_ad_request_adt);
		mAdtNativeAd.loadAd(mContext);
	}
	
	/**
	 * Both fields are null-checked because only one path creates an ad; the AdMob ad is not kept
	 * in a field, so nothing is released for it.
	 */
	public void destroy() {
		if (mNativeAd != null) {
			mNativeAd.destroy();
		}
		
		if(mAdtNativeAd != null){
			mAdtNativeAd.destroy(mContext);
		}
	}
}
