package com.zalnelia.sdk.ads.mediation.banner;

import com.zalnelia.sdk.ads.mediation.MediationAdListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Receives the load result of a mediated banner, plus the shared display events.
 */
public interface MediationBannerAdListener extends MediationAdListener {

    void onAdLoaded(MediationBannerAd mediationBannerAd);

    /**
     * The failed ad is passed too, so its receiver can still destroy it.
     */
    void onAdFailedToLoad(ZalneliaAdsError zalneliaAdsError, MediationBannerAd ad);
}
