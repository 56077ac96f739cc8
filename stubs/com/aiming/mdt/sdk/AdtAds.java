// Stand-in for ADT: starting the SDK.
package com.aiming.mdt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdtAds {
    private AdtAds() {
    }

    /** Answers later on the main thread: success for a non-empty app key, an error otherwise. */
    public static void init(Context context, String appKey, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey == null || appKey.isEmpty()) {
                callback.onError("empty app key");
            } else {
                callback.onSuccess();
            }
        });
    }
}
