package com.zalnelia.sdk.ads.mediation;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Events shared by every mediated ad format once the ad is shown; the load events are declared per
 * format, since they carry the format's ad.
 */
public interface MediationAdListener {

    /**
     * Reported only after the ad's load event.
     */
    void onAdDisplayed();

    void onAdFailedToDisplay(ZalneliaAdsError zalneliaAdsError);

    void onAdClosed();

    void onAdLeftApplication();
}
