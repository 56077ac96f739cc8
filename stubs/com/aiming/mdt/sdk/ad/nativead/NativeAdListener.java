// Stand-in for ADT: what a native ad tells its listener.
package com.aiming.mdt.sdk.ad.nativead;

import com.aiming.mdt.sdk.bean.AdInfo;

public interface NativeAdListener {
    void onADReady(AdInfo adInfo);

    void onADClick(AdInfo adInfo);

    void onADFail(String msg);
}
