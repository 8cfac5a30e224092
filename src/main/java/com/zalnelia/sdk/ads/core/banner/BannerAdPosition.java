/*
 * Names the two screen edges a banner can be placed at.
 */
package com.zalnelia.sdk.ads.core.banner;

@SuppressWarnings("unused")
public enum BannerAdPosition {
    TOP,
    BOTTOM
}
