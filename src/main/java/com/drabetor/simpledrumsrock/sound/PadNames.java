/*
 * Holds the pad label lists for each drum kit, chosen by screen name, plus a helper that scales a
 * base size by screen density.
 */
package com.drabetor.simpledrumsrock.sound;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.List;

public final class PadNames {
    /**
     * Each kit has a different length (20, 18, 17 and 17 here), so the same index can name
     * different pads. For example, index 6 is "Tom 2" in this list but "Tom 3" in darkBluePads;
     * only index 0 is "Main/Reset" in all four.
     */
    public static String[] lightBluePads = new String[]{"Main/Reset", "Snare", "RimShot", "SideStick", "Kick", "Tom 1", "Tom 2", "Tom 3", "Tom 4", "HiHat Open", "HiHat Close", "Ride", "Bell", "Choke", "Crash 1", "Crash 2", "Crash 3", "Crash 4", "Splash", "China"};
    public static String[] whitePads = new String[]{"Main/Reset", "Snare", "RimShot", "SideStick", "Kick", "Tom 1", "Tom 2", "Tom 3", "Tom 4", "HiHat Open", "HiHat Close", "Ride", "Bell", "Choke", "Crash 1", "Crash 2", "China", "Cowbell"};
    public static String[] redPads = new String[]{"Main/Reset", "Snare", "RimShot", "SideStick", "Kick", "Tom 1", "Tom 2", "Tom 3","HiHat Open", "HiHat Close", "Ride", "Bell", "Choke", "Crash 1", "Crash 2", "Crash 3", "Splash"};
    public static String[] darkBluePads = new String[]{"Main/Reset", "Snare", "RimShot", "SideStick", "Kick", "Tom 1","Tom 3", "HiHat Open", "HiHat Close", "Ride", "Bell", "Choke", "Crash 1", "Crash 2", "Crash 3", "Splash", "China"};

    public static float getDensityScale(Context context) {
        // The float cast avoids integer division. For example, densityDpi 240 gives 240/160 = 1.5,
        // so 24.0, and 480 gives 3 × 16 = 48.0.
        return 16.0f * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static List<String> getPadNames(String activityName) {
        List<String> list = null;
        // Matching is on exact class-name strings, so renaming a screen class breaks the lookup.
        // An unknown name returns null, a null name throws NullPointerException, and
        // DrumPadActivity shares the light-blue list.
        switch (activityName) {
            case "DarkBlueLeftActivity":
            case "DarkBlueRightActivity":
                list = Arrays.asList(darkBluePads);
                break;
                case "LightBlueLeftActivity":
                case "LightBlueRightActivity":
                case "DrumPadActivity":
                list = Arrays.asList(lightBluePads);
                break;
                case "WhiteLeftActivity":
                case "WhiteRightActivity":
                list = Arrays.asList(whitePads);
                break;
                case "RedLeftActivity":
                case "RedRightActivity":
                list = Arrays.asList(redPads);
                break;
            default:
                break;
        }
        return list;
    }

}
