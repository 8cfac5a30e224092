/*
 * toString lowercases the constant name, e.g. "interstitial".
 */
package com.zalnelia.sdk.ads.mraid.models;

public enum MRAIDPlacementType {
    INLINE,
    INTERSTITIAL;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
