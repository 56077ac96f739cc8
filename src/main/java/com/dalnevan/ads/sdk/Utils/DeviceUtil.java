/*
 * Converts density-independent pixels to whole screen pixels.
 */
package com.dalnevan.ads.sdk.Utils;

import android.content.Context;

public class DeviceUtil {
    public static int dpTopx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half up: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * density + 0.5f);
    }
}
