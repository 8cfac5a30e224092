package com.zalnelia.sdk.ads.mediation;

import android.content.Context;

import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;

/**
 * One ad network as seen by the mediation loop: it is initialised once, then loads each ad format
 * and reports the result to the given listener.
 */
public interface MediationAdapter {

    /**
     * Called once per adapter; the callback reports when its network is ready.
     */
    void initialize(Context context, MediationInitializationCompletedCallback completedCallback);

    /**
     * Each load reports its outcome through the listener given with it, not through one kept by
     * the adapter.
     */
    void loadBannerAd(Context context, MediationBannerAdRequest request, MediationBannerAdListener listener);

    void loadInterstitialAd(Context context, MediationInterstitialAdRequest request, MediationInterstitialAdListener listener);

    void loadRewardedVideoAd(Context context, MediationRewardedVideoAdRequest request, MediationRewardedVideoListener listener);
}
