package com.dalnevan.ads.sdk.Bean;

import org.json.JSONObject;

/**
 * One placement's settings, read from its entry in the ad settings. A missing key takes the
 * default below, so an empty JSONObject gives the bean of defaults. Times are in milliseconds.
 */
public class TSPlacementIdBean {
    // Facebook id that replaces the configured one; "" keeps the ids from AdConfig.
    private String placement;
    private String adtId;
    // Delay before the close button can be clicked.
    private int pTime;
    // Whether the back key may close the ad, and after what delay.
    private boolean pBack;
    private int pBack_Time;
    // A big (35 dp) close button.
    private boolean pBig;
    // Every Nth show becomes a video or an interstitial; 0 turns that off.
    private int pVideoInvalTime;
    private int pInstlInvalTime;
    // How many inner ads may be shown in all.
    private int screenNum;
    // When set, only the call-to-action (and the cover, by pCoverRate) takes clicks.
    private boolean pAction;
    private boolean titleClickable;
    private boolean descClickable;
    private boolean pIconClickable;
    // Chance in percent that the cover image takes clicks.
    private int pCoverRate;

    public TSPlacementIdBean(JSONObject json) {
        placement = json.optString("placement", "");
        adtId = json.optString("adtId", "");
        pTime = json.optInt("pTime", 3000);
        pBack = json.optBoolean("pBack", true);
        pBack_Time = json.optInt("pBack_Time", 3000);
        pBig = json.optBoolean("pBig", false);
        pVideoInvalTime = json.optInt("pVideoInvalTime", 0);
        pInstlInvalTime = json.optInt("pInstlInvalTime", 0);
        screenNum = json.optInt("screenNum", 5);
        pAction = json.optBoolean("pAction", false);
        titleClickable = json.optBoolean("titleClickable", true);
        descClickable = json.optBoolean("descClickable", true);
        pIconClickable = json.optBoolean("pIconClickable", true);
        pCoverRate = json.optInt("pCoverRate", 100);
    }

    public String getPlaceMent() {
        return placement;
    }

    public String getAdtId() {
        return adtId;
    }

    public int getPTime() {
        return pTime;
    }

    public boolean getPBack() {
        return pBack;
    }

    public int getPBack_Time() {
        return pBack_Time;
    }

    public boolean getPBig() {
        return pBig;
    }

    public int getPVideoInvalTime() {
        return pVideoInvalTime;
    }

    public int getPInstlInvalTime() {
        return pInstlInvalTime;
    }

    public int getScreenNum() {
        return screenNum;
    }

    public boolean getPAction() {
        return pAction;
    }

    public boolean getTitleClickable() {
        return titleClickable;
    }

    public boolean getDescClickable() {
        return descClickable;
    }

    public boolean getPIconClickable() {
        return pIconClickable;
    }

    public int getPCoverRate() {
        return pCoverRate;
    }
}
