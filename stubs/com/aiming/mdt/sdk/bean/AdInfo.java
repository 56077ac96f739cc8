// Stand-in for ADT: a loaded ad's texts, made from its placement id, and the message of a failed load.
package com.aiming.mdt.sdk.bean;

public class AdInfo {
    /** ADT reports a failed load by a code; an ad that cannot fill is not asked for again. */
    public static final String NO_FILL = "2002";

    private final String placementId;

    public AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Ad " + placementId;
    }

    public String getDesc() {
        return "About " + placementId;
    }

    public String getCallToActionText() {
        return "Open " + placementId;
    }

    /** No picture to fetch: Picasso takes the null path and loads nothing. */
    public String getIconUrl() {
        return null;
    }
}
