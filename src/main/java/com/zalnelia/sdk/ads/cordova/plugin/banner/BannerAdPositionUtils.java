/*
 * Maps the banner position strings from the plugin's options to Android layout gravity, which is
 * used when placing the banner in the activity's content frame.
 */
package com.zalnelia.sdk.ads.cordova.plugin.banner;

import android.view.Gravity;

public class BannerAdPositionUtils {

    public static final String POSITION_TOP = "TOP";
    public static final String POSITION_BOTTOM = "BOTTOM";

    /**
     * Matching is exact and case-sensitive, so "TOP" or "BOTTOM" gives that edge, horizontally
     * centred. Any other string, such as "top", throws IllegalArgumentException, and a null code
     * throws NullPointerException from the string switch.
     */
    public static int getLayoutGravityFromPositionCode(String positionCode) {
        int layoutGravity;
        switch (positionCode) {
            case POSITION_BOTTOM:
                layoutGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case POSITION_TOP:
                layoutGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
        return layoutGravity;
    }
}
