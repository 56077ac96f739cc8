package com.dalnevan.ads.sdk.Strategy;

import android.content.Context;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * The placements' settings from the ad settings that ship with the app (assets/ad_settings.json):
 * "placements" holds one entry per Facebook placement id, "latestVersionCode" the newest version
 * of the app.
 */
public class TSAdStrategy {
    private static final String SETTINGS_FILE = "ad_settings.json";

    private static TSAdStrategy s_tsAdStrategy = null;
    private static final Random s_random = new Random();
    private static String[] s_instl_cur_pid = new String[2];

    private JSONObject mSettings = null;

    public static TSAdStrategy getInstance() {
        if (s_tsAdStrategy == null) {
            s_tsAdStrategy = new TSAdStrategy();
        }
        return s_tsAdStrategy;
    }

    /**
     * Read once, with the first context that comes. Until then (no context, and no current
     * activity in OtherUtil) an empty object stands in, so every placement gets the defaults.
     */
    public synchronized JSONObject getSettings(Context context) {
        if (mSettings == null && context != null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(SETTINGS_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                mSettings = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                OtherUtil.LogErr("read ad settings failed:", e.getMessage());
                mSettings = new JSONObject();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mSettings != null ? mSettings : new JSONObject();
    }

    /**
     * Never null: an id without an entry gets the defaults, whose empty placement keeps the ids
     * from AdConfig.
     */
    public TSPlacementIdBean getPlacementBean(String id) {
        JSONObject placements = getSettings(OtherUtil.getActivityContext()).optJSONObject("placements");
        JSONObject entry = placements != null ? placements.optJSONObject(id) : null;
        return new TSPlacementIdBean(entry != null ? entry : new JSONObject());
    }

    /**
     * True with the chance in percent that coverRate gives: 0 never, 100 always.
     */
    public static boolean getCanClickable(int coverRate) {
        return s_random.nextInt(100) < coverRate;
    }

    /**
     * The pop-up native ad's ids {Facebook id, AdMob id}, taken from the interstitial id setting.
     */
    public static void initInstlPId() {
        s_instl_cur_pid = AdConfig.s_fb_interstitial_ad_id.split(",");
    }

    public static String[] getInstlCurPid() {
        return s_instl_cur_pid;
    }
}
