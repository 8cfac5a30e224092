/*
 * Lets the mediation layer initialize this ad network and load banner, interstitial and rewarded
 * video ads through it. Initialization does no work of its own and reports one READY status
 * straight back through the callback. Each load call builds a new ad object with collaborators
 * taken from the static SDKDependencyProvider and starts that object's request at once. The ad
 * object then reports results through the listener passed in, and the adapter keeps no state
 * between calls.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.content.Context;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.providers.AdProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link MediationAdapter} that loads ads through the Zalnelia SDK.
 */
public class ZalneliaMediationAdapter implements MediationAdapter {

    @Override
    public void initialize(Context context, MediationInitializationCompletedCallback completedCallback) {
        // no partner SDK to initialize, the network is reported as READY right away
        AdNetworkStatus adNetworkStatus = new AdNetworkStatus(AdProvider.IMPROVE_DIGITAL.toString(),
                "", AdNetworkStatus.State.READY);
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; the callback
        // gets a resizable list with exactly one entry.
        List<AdNetworkStatus> statusList = new ArrayList<>(Arrays.asList(adNetworkStatus));

        // The callback runs on the caller's thread before initialize returns, because there is no
        // asynchronous setup.
        completedCallback.onInitializationCompleted(statusList);
    }

    @Override
    public void loadBannerAd(Context context, MediationBannerAdRequest request,
                             MediationBannerAdListener listener) {
        // The adapter does not keep the new banner object; the caller gets it only through the
        // listener callbacks, which pass it as their ad argument.
        new ZalneliaMediationBannerAd(listener, SDKDependencyProvider.getBannerAdPresenterFactory(),
                SDKDependencyProvider.getZalneliaAdsApiClient(), SDKDependencyProvider.getZalneliaAdsRxSchedulers(),
                SDKDependencyProvider.getBannerAdViewFactory(), SDKDependencyProvider.getZalneliaAdsTracker(),
                SDKDependencyProvider.getLoggingUtilAds(), SDKDependencyProvider.getAdVisibilityTrackerFactory(),
                SDKDependencyProvider.getTrackingRequestResender()).requestBannerAd(context, request);
    }

    @Override
    public void loadInterstitialAd(Context context, MediationInterstitialAdRequest request,
                                   MediationInterstitialAdListener listener) {
        // Interstitial and rewarded ads need only the API client and schedulers, because showing
        // them happens later in the ad activity started by show.
        new ZalneliaMediationInterstitialAd(listener, SDKDependencyProvider.getZalneliaAdsApiClient(),
                SDKDependencyProvider.getZalneliaAdsRxSchedulers())
                .requestInterstitialAd(context, request);
    }

    @Override
    public void loadRewardedVideoAd(Context context, MediationRewardedVideoAdRequest request,
                                    MediationRewardedVideoListener listener) {
        new ZalneliaMediationRewardedVideoAd(listener, SDKDependencyProvider.getZalneliaAdsApiClient(),
                SDKDependencyProvider.getZalneliaAdsRxSchedulers()).requestRewardedVideo(context, request);
    }
}
