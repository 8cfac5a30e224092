/*
 * Lists the ad formats a request can name, plus NONE.
 */
package com.zalnelia.sdk.ads.core.request;

public enum AdType {
    NONE,
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
