package com.zalnelia.sdk.ads.core.ui.AdView;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Events of an {@link AdView}.
 */
public interface AdViewListener {

    /**
     * @param clickUrl the URL the ad navigated to, or null when the view knows none
     */
    void onAdViewClicked(String clickUrl);

    /**
     * Reported once the ad content has finished loading.
     */
    void onAdViewLoadFinished();

    void onAdViewLoadError(ZalneliaAdsError zalneliaAdsError);

    void onAdViewLaidOut();
}
