package com.zalnelia.sdk.ads.mediation.interstitial;

import com.zalnelia.sdk.ads.mediation.MediationAdListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Receives the load result of a mediated interstitial, plus the shared display events.
 */
public interface MediationInterstitialAdListener extends MediationAdListener {

    void onAdLoaded(MediationInterstitialAd mediationInterstitialAd);

    /**
     * The failed ad is passed too, so its receiver can still destroy it.
     */
    void onAdFailedToLoad(ZalneliaAdsError zalneliaAdsError, MediationInterstitialAd ad);
}
