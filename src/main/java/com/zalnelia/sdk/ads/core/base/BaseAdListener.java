package com.zalnelia.sdk.ads.core.base;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Events common to every full-screen ad format; each has an empty default, so apps override only
 * what they need.
 */
public abstract class BaseAdListener {

    /**
     * Called when the ad has loaded and can be shown.
     */
    public void onAdLoaded() {
    }

    /**
     * Called when no ad could be loaded.
     */
    public void onAdFailedToLoad(ZalneliaAdsError error) {
    }

    /**
     * Called when the ad is shown.
     */
    public void onAdDisplayed() {
    }

    /**
     * Called when the ad could not be shown.
     */
    public void onAdFailedToDisplay(ZalneliaAdsError error) {
    }

    /**
     * Called when the ad is closed.
     */
    public void onAdClosed() {
    }

    /**
     * Called when a click on the ad opens another application.
     */
    public void onAdLeftApplication() {
    }
}
