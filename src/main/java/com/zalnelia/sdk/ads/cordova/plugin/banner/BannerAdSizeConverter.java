/*
 * Turns a banner size name from the plugin's options into the core BannerAdSize constant.
 */
package com.zalnelia.sdk.ads.cordova.plugin.banner;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;

public class BannerAdSizeConverter {

    /**
     * Names must match exactly. "BANNER" and any unknown name, such as "large_banner", fall back
     * to BannerAdSize.BANNER instead of failing. A null name throws NullPointerException from the
     * string switch.
     */
    public static BannerAdSize convertToBannerAdSize(String bannerAdSize) {
        switch (bannerAdSize) {
            case "LARGE_BANNER":
                return BannerAdSize.LARGE_BANNER;
            case "FULL_BANNER":
                return BannerAdSize.FULL_BANNER;
            case "LEADERBOARD":
                return BannerAdSize.LEADERBOARD;
            case "MEDIUM_RECTANGLE":
                return BannerAdSize.MEDIUM_RECTANGLE;
            case "SMART_BANNER":
                return BannerAdSize.SMART_BANNER;
            case "BANNER":
            default:
                return BannerAdSize.BANNER;
        }
    }
}
