/*
 * Keeps one lazily created TSAdProxy that starts the AdtAds library and forwards show requests to
 * the pop-up native, interstitial and video ad caches, along with exit, update, rating and
 * lifecycle helpers. init reads the "appKey" manifest meta-data and passes it to AdtAds.init.
 * mIsInitedAd becomes true only in that call's success callback, and after that init answers
 * onSuccess at once. The interstitial and video-listener requests run on short-lived worker
 * threads, while the pop-up ads run on the UI thread of a stored Activity context.
 */
package com.dalnevan.ads.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.Callback;
import com.dalnevan.ads.sdk.CallBack.TSProxyCallBack;
import com.dalnevan.ads.sdk.CallBack.TSVideoAdsListener;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAdCache;
import com.dalnevan.ads.sdk.Strategy.TSPopNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCacheEx;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.UpdateUtil;

public class TSAdProxy {

    /**
     * Null until the first getInstance call, and null again after destroy.
     */
    private static TSAdProxy s_tsadproxy = null;

    /**
     * Set true only by the AdtAds success callback; an init error, resetInit and destroy all clear
     * it.
     */
    private boolean mIsInitedAd = false;
    /**
     * Last non-null context given to showAD or showAdForMultiActivity, reused when a later call
     * passes null.
     */
    private Context gl_context = null;

    /**
     * Posted from showInterstitialAd's worker thread; it shows the interstitial only when
     * OtherUtil has an activity context.
     */
    final Runnable runnable_interstitial = new Runnable(){
        public void run() {
            Context context = OtherUtil.getActivityContext();
            if (null != context)
            {
                TSInterstitialAdCache.getInstance().showAd(OtherUtil.getActivityContext());
            }
        }
    };

    /**
     * Hands the listener stored in OtherUtil to TSVideoAdCache, skipping null.
     */
    final Runnable runnable_setlistener = new Runnable(){
        public void run() {
            TSVideoAdsListener listener = OtherUtil.getVideoListener();
            if (null!= listener) {
                TSVideoAdCache.setListener(OtherUtil.getVideoListener());
            }
        }
    };

    public static TSAdProxy getInstance()
    {
        if(null == s_tsadproxy)
        {
            s_tsadproxy = new TSAdProxy();
        }
        return s_tsadproxy;
    }

    /**
     * The old instance keeps working but reports not inited, and the next getInstance builds a new
     * object.
     */
    public void destroy()
    {
        mIsInitedAd = false;
        s_tsadproxy = null;
    }

    /**
     * Lets the next init reach AdtAds again while keeping this instance.
     */
    public void resetInit()
    {
        mIsInitedAd = false;
    }

    public boolean isInited()
    {
        return mIsInitedAd;
    }

    /**
     * The flag is set only inside the callback, so until AdtAds reports success, every call starts
     * a new AdtAds.init.
     */
    public synchronized void init(Context context, final TSProxyCallBack callBack) {
        if(mIsInitedAd) {
            if(null != callBack) {
                callBack.onSuccess();
            }
            return;
        } else {
            // If the lookup throws, for example because there is no meta-data bundle, appKey keeps
            // this initial value and is still passed to AdtAds.init.
            String appKey = "";
            try{
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appKey = appInfo.metaData.getString("appKey");
            }catch(Exception e){
                e.printStackTrace();
            }


            // The result comes back through this callback, which updates mIsInitedAd before
            // telling callBack.
            AdtAds.init(context, appKey, new Callback() {
                @Override
                public void onSuccess() {
                    OtherUtil.LogErr("init ok");
                    mIsInitedAd = true;
                    if (callBack !=null) {
                        callBack.onSuccess();
                    }
                }

                @Override
                public void onError(String message) {
                    OtherUtil.LogErr("init failed:"+message);
                    mIsInitedAd = false;
                    if (callBack!=null) {
                        callBack.onError(message);
                    }
                }
            });
        }



    }

    /**
     * Passes the context to OtherUtil.setInnerContext; this class does not keep it.
     */
    public void setGolabContext(Context context)
    {
        OtherUtil.setInnerContext(context);
    }

    public void checkAppUpdate(Context context)
    {
        UpdateUtil.checkUpdate(context);
    }

    public void showRateDialog(Context context)
    {
        OtherUtil.showStartDialogNow(context);
    }


    /**
     * The cast needs an Activity. A non-Activity context, or no context ever given, throws here,
     * the catch only prints the stack trace, and no ad is shown.
     */
    public void showAD(Context context)
    {
        if (context != null)
        {
            gl_context = context;
        }
        try
        {
            ((Activity)gl_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TSPopNativeAdCache.showPopViewAd(gl_context);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as showAD, but calls the multi-activity variant of the pop-up view.
     */
    public void showAdForMultiActivity(Context context)
    {
        if (context != null)
        {
            gl_context = context;
        }
        try {
            ((Activity) gl_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TSPopNativeAdCache.showPopViewAdForMultiActivity(gl_context);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The argument is only checked for null; runnable_interstitial gets its own context from
     * OtherUtil.
     */
    public void showInterstitialAd(Context context)
    {
        if (null == context)
        {
            OtherUtil.LogErr("showInterstitialAd:context == null");
        }
        else
        {
            // Looper.prepare gives this new thread a message queue so a Handler can be made here.
            // The runnable then runs on this thread, not the UI thread, and the thread ends after it.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    new Handler().post(runnable_interstitial);
                    // quitSafely still delivers messages that are already due, so loop runs the
                    // posted runnable and then returns.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * The listener is stored in OtherUtil first because runnable_setlistener reads it back from
     * there on the worker thread, after this method has returned.
     */
    public void setVideoAdListener(TSVideoAdsListener listener)
    {
        OtherUtil.setVideoListener(listener);
        new Thread() {
            public void run() {
                Looper.prepare();
                new Handler().post(runnable_setlistener);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    public void showVideoAd(Context context)
    {
        TSVideoAdCache.showVideoAd(context);
    }

    /**
     * Clears only the TSVideoAdCacheEx state; mIsInitedAd stays as it is.
     */
    public void deInit()
    {
        TSVideoAdCacheEx.destroy();
    }

    private Context exit_context = null;

    /**
     * Used by the no-argument gotoExitActivity, which does nothing while this is null.
     */
    public void setExitContext(Context context){
        exit_context = context;
    }

    public void gotoExitActivity()
    {
        if (null != exit_context)
            gotoExitActivity(exit_context);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing TSExitActivity in the task.
     * The caller is then finished, so context must be an Activity.
     */
    public void gotoExitActivity(Context context) {
        if (context != null){
            Intent intent = new Intent();
            intent.setClass(context, TSExitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ((Activity)context).finish();
        }
    }

    /**
     * This hook and the two after it pass the context straight to the matching OtherUtil method.
     */
    public void onReume(Context context)
    {
        OtherUtil.activityResume(context);
    }

    public void onPause(Context context)
    {
        OtherUtil.activityPause(context);
    }

    public void onCreate(Context context)
    {
        OtherUtil.activityCreate(context);
    }
}
