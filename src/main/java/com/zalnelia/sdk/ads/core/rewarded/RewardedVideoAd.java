/*
 * Loads a rewarded video through a waterfall of mediation adapters and forwards their callbacks to
 * the app's listener. load checks initialization, config, an Activity context and the ad unit id,
 * then asks the selector for its first adapter; each onAdFailedToLoad moves on to the next adapter
 * until one reports onAdLoaded or none remain. The state field gates the flow: LOADING blocks
 * repeat loads, show needs LOADED and moves the ad into shownRewardedVideoAd, and DESTROYED makes
 * load a no-op and destroys any ad that arrives late. The expected order is load, show after
 * onAdLoaded, then destroy.
 */
package com.zalnelia.sdk.ads.core.rewarded;

import android.app.Activity;
import android.content.Context;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.ZalneliaAdState;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAd;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelector;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

public class RewardedVideoAd implements MediationRewardedVideoListener {

    /**
     * ERROR CONSTANTS
     **/
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.core.interstitial.RewardedVideoAd";

    /**
     * Set by load only after the Activity check passes, and reused by the fallback requests in
     * onAdFailedToLoad; destroy sets it to null.
     */
    private Context context;
    private String adUnitId;
    private RewardedVideoAdListener adListener;
    /**
     * The loaded ad waiting for show; show moves it into shownRewardedVideoAd, and onAdLoaded
     * destroys any previous one before replacing it.
     */
    private MediationRewardedVideoAd mediationRewardedVideoAd;
    // The ad on screen since show(), released when it closes or fails to display.
    private MediationRewardedVideoAd shownRewardedVideoAd;
    private ZalneliaAdState zalneliaAdState = ZalneliaAdState.NONE;
    /**
     * Built on the first load from the ad unit id and config, then reset on each later load so the
     * waterfall starts again from its first adapter.
     */
    private MediationAdapterSelector mediationAdapterSelector;
    /**
     * The adapter most recently asked for an ad; it is null after the selector has run out.
     */
    private MediationAdapter mediationAdapter;
    private InternalZalneliaAds internalZalneliaAds; //SDK Manager
    private ZalneliaSDKConfig zalneliaSDKConfig;  //SDK Config
    private MediationAdapterSelectorFactory mediationAdapterSelectorFactory;
    private MediationRewardedVideoAdRequestFactory mediationRewardedVideoAdRequestFactory;
    private LoggingUtilAds loggingUtilAds;

    public RewardedVideoAd(String adUnitId, RewardedVideoAdListener adListener) {
       initialization(adUnitId,adListener,InternalZalneliaAds.getInstance());
    }

     /**
      * Takes every collaborator directly instead of reading the singleton and
      * SDKDependencyProvider, but applies the same non-null listener rule.
      */
     RewardedVideoAd(String adUnitId, RewardedVideoAdListener adListener,
                    InternalZalneliaAds internalZalneliaAds,
                    ZalneliaSDKConfig zalneliaSDKConfig,
                    MediationAdapterSelectorFactory mediationAdapterSelectorFactory,
                    MediationRewardedVideoAdRequestFactory mediationRewardedVideoAdRequestFactory,
                    LoggingUtilAds loggingUtilAds) {
        if (adListener == null) {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }

        this.adUnitId = adUnitId;
        this.adListener = adListener;
        this.internalZalneliaAds = internalZalneliaAds;
        this.zalneliaSDKConfig = zalneliaSDKConfig;
        this.mediationAdapterSelectorFactory = mediationAdapterSelectorFactory;
        this.mediationRewardedVideoAdRequestFactory = mediationRewardedVideoAdRequestFactory;
        this.loggingUtilAds = loggingUtilAds;
    }
    private void initialization (String adUnitId, RewardedVideoAdListener adListener,InternalZalneliaAds internalZalneliaAds){
        if (adListener == null) {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }

        this.adUnitId = adUnitId;
        this.adListener = adListener;
        this.internalZalneliaAds = internalZalneliaAds;
        // If no config provider is registered, the config stays null and every load fails with
        // NoSDKConfigFound until setZalneliaSDKConfig supplies one.
        this.zalneliaSDKConfig = (SDKDependencyProvider.getZalneliaSDKConfigProvider() == null) ? null :SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig();
        this.mediationAdapterSelectorFactory = SDKDependencyProvider.getMediationAdapterSelectorFactory();
        this.mediationRewardedVideoAdRequestFactory = SDKDependencyProvider.getMediationRewardedVideoAdRequestFactory();
        this.loggingUtilAds = SDKDependencyProvider.getLoggingUtilAds();
    }
    public void load(Context context) {

        // Returns without any callback, so a second load during a request, or any load after
        // destroy, is silently ignored.
        if (zalneliaAdState == ZalneliaAdState.LOADING || zalneliaAdState == ZalneliaAdState.DESTROYED) {
            return;
        }
        // An earlier LOADED state is cleared here, so if a check below fails, show reports
        // NotLoaded even though an older ad may still be held.
        zalneliaAdState = ZalneliaAdState.NONE;

        if (!internalZalneliaAds.isInitialized()) {
            adListener
                    .onAdFailedToLoad(
                            new ZalneliaAdsError(
                                    ErrorCodes.NotInitialized,
                                    ErrorCodes.NotInitialized.getMessage(),
                                    RewardedVideoAd.ERROR_CONTEXT
                            )
                    );
            return;
        }

        if (zalneliaSDKConfig == null) {
            sendAdLoadErrorCode(
                    new ZalneliaAdsError(
                            ErrorCodes.NoSDKConfigFound,
                            ErrorCodes.NoSDKConfigFound.getMessage(),
                            RewardedVideoAd.ERROR_CONTEXT
                    )
            );
            return;
        }

        if (!(context instanceof Activity)) {
            adListener
                    .onAdFailedToLoad(
                            new ZalneliaAdsError(
                                    ErrorCodes.NonActivityContext,
                                    ErrorCodes.NonActivityContext.getMessage(),
                                    RewardedVideoAd.ERROR_CONTEXT
                            )
                    );
            return;
        }

        this.context = context;

        // Both a null and an empty ad unit id fail with NullPlacementId, after the context has
        // already been stored.
        if (adUnitId == null || adUnitId.isEmpty()) {
            adListener
                    .onAdFailedToLoad(
                            new ZalneliaAdsError(
                                    ErrorCodes.NullPlacementId,
                                    ErrorCodes.NullPlacementId.getMessage(),
                                    RewardedVideoAd.ERROR_CONTEXT
                            )
                    );
            return;
        }

        if (mediationAdapterSelector == null) {
            mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(adUnitId, zalneliaSDKConfig);
        } else {
            mediationAdapterSelector.reset();
        }

        // A null here means the selector offers no adapter at all, which is reported as
        // NoAdapterFound rather than as a network error.
        mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();

        if (mediationAdapter == null) {
            sendAdLoadErrorCode(
                    new ZalneliaAdsError(
                            ErrorCodes.NoAdapterFound,
                            ErrorCodes.NoAdapterFound.getMessage(),
                            RewardedVideoAd.ERROR_CONTEXT
                    )
            );
        } else {
            loggingUtilAds.info("Requesting rewarded ad from: " + mediationAdapter.toString());
            // LOADING is set before the adapter is called, so a load() made from inside its
            // callbacks returns early; the request carries the selector's current network id, and
            // this object receives the result.
            zalneliaAdState = ZalneliaAdState.LOADING;
            mediationAdapter.loadRewardedVideoAd(
                    context,
                    mediationRewardedVideoAdRequestFactory.createRequest(
                            mediationAdapterSelector.getCurrentNetworkId(),
                            adUnitId,
                            internalZalneliaAds.getSettings().isTestModeEnabled(),
                            zalneliaSDKConfig),
                    this
            );
        }
    }

    private void sendAdLoadErrorCode(ZalneliaAdsError e) {
        // The null check matters because destroy clears the listener while adapter callbacks may
        // still arrive.
        if (adListener != null) {
            adListener.onAdFailedToLoad(e);
        }
    }

    public void show(Context context) {
        if (!internalZalneliaAds.isInitialized()) {
            adListener.onAdFailedToDisplay(
                    new ZalneliaAdsError(
                            ErrorCodes.NotInitialized,
                            ErrorCodes.NotInitialized.getMessage(),
                            RewardedVideoAd.ERROR_CONTEXT
                    )
            );
            return;
        }

        // show only proceeds after onAdLoaded (or setZalneliaAdState) has set LOADED; the checks
        // run in order, so an uninitialized SDK is reported before NotLoaded.
        if (zalneliaAdState != ZalneliaAdState.LOADED) {
            adListener.onAdFailedToDisplay(
                    new ZalneliaAdsError(
                            ErrorCodes.NotLoaded,
                            ErrorCodes.NotLoaded.getMessage(),
                            RewardedVideoAd.ERROR_CONTEXT
                    )
            );
            return;
        }

        if (!(context instanceof Activity)) {
            adListener.onAdFailedToDisplay(
                    new ZalneliaAdsError(
                            ErrorCodes.NonActivityContext,
                            ErrorCodes.NonActivityContext.getMessage(),
                            RewardedVideoAd.ERROR_CONTEXT
                    )
            );
            return;
        }

        // The state can be LOADED while no ad is held when set through setZalneliaAdState, in
        // which case nothing is shown and no error is sent.
        if (mediationRewardedVideoAd != null) {
            mediationRewardedVideoAd.show(context);
        }
        // The ad moves out of mediationRewardedVideoAd, so a new load can store another ad without
        // touching the one on screen, and the NONE state makes a second show report NotLoaded
        // until the next load.
        shownRewardedVideoAd = mediationRewardedVideoAd;
        mediationRewardedVideoAd = null;
        zalneliaAdState = ZalneliaAdState.NONE;
    }

    public RewardedVideoAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void onAdLoaded(MediationRewardedVideoAd ad) {
        // An ad that finishes loading after destroy is released at once and never stored or
        // reported.
        if (zalneliaAdState == ZalneliaAdState.DESTROYED) {
            ad.destroy();
            return;
        }

        // A second successful load replaces the held ad, and the old one is destroyed first so it
        // is not leaked.
        if (this.mediationRewardedVideoAd != null) {
            this.mediationRewardedVideoAd.destroy();
        }

        mediationRewardedVideoAd = ad;

        zalneliaAdState = ZalneliaAdState.LOADED;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(ZalneliaAdsError e, MediationRewardedVideoAd ad) {
        loggingUtilAds.error("rewarded ad error: " + e.getMessage());
        // The failed ad is always destroyed first, even when this object has already been
        // destroyed.
        ad.destroy();

        if (zalneliaAdState == ZalneliaAdState.DESTROYED) {
            return;
        }

        // Moves down the waterfall: with adapters A and B, A failing leads to a request to B; if B
        // fails too, the selector returns null and the else branch ends the loop.
        mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();

        if (mediationAdapter != null) {
            loggingUtilAds.info("Requesting rewarded ad from: " + mediationAdapter.toString());
            zalneliaAdState = ZalneliaAdState.LOADING;

            mediationAdapter.loadRewardedVideoAd(
                    context,
                    mediationRewardedVideoAdRequestFactory.createRequest(
                            mediationAdapterSelector.getCurrentNetworkId(),
                            adUnitId,
                            internalZalneliaAds.getSettings().isTestModeEnabled(),
                            zalneliaSDKConfig),
                    this
            );
        } else {
            loggingUtilAds.info("End of rewarded ad mediation loop");
            zalneliaAdState = ZalneliaAdState.NONE;
            // Only the error from the last adapter tried reaches the listener; earlier errors are
            // just logged.
            sendAdLoadErrorCode(e);
        }
    }

    @Override
    public void onAdDisplayed() {
        if(adListener != null) {
            adListener.onAdDisplayed();
        }
    }

    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError e) {
        // The shown ad is released; the state is left unchanged.
        if(shownRewardedVideoAd != null) {
            // Cleared after destroying so that a later onAdClosed does not destroy the same ad
            // twice.
            shownRewardedVideoAd.destroy();
            shownRewardedVideoAd = null;
        }
        if(adListener!= null) {
            adListener.onAdFailedToDisplay(e);
        }
    }

    @Override
    public void onVideoStart() {
        if(adListener != null) {
            adListener.onVideoStart();
        }
    }

    @Override
    public void onVideoCompleted() {
        if(adListener != null) {
            adListener.onVideoCompleted();
        }
    }

    @Override
    public void onUserRewardEarned(RewardItem item) {
        if(adListener != null) {
            adListener.onUserRewardEarned(item);
        }
    }

    @Override
    public void onAdClosed() {
        // The listener hears about the close before the shown ad is released.
        if(adListener != null) {
            adListener.onAdClosed();
        }
        if(shownRewardedVideoAd != null) {
            shownRewardedVideoAd.destroy();
            shownRewardedVideoAd = null;
        }
    }

    @Override
    public void onAdLeftApplication() {
        if(adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    /**
     * Releases only the ad waiting to be shown; an ad already on screen is released by onAdClosed
     * or onAdFailedToDisplay, not here.
     */
    public void destroy() {
        if (mediationRewardedVideoAd != null) {
            mediationRewardedVideoAd.destroy();
        }

        // DESTROYED is final as far as this class goes: load returns early, and late onAdLoaded or
        // onAdFailedToLoad calls just destroy their ad.
        zalneliaAdState = ZalneliaAdState.DESTROYED;
        // With the listener gone, every forwarded callback becomes a no-op through its null check.
        adListener = null;
        context = null;
        mediationRewardedVideoAd = null;
    }

    public void setZalneliaSDKConfig(ZalneliaSDKConfig zalneliaSDKConfig) {
        this.zalneliaSDKConfig = zalneliaSDKConfig;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Sets the ad without touching the state, so show still needs the state set to LOADED through
     * setZalneliaAdState.
     */
    public void setMediationRewardedVideoAd(MediationRewardedVideoAd mediationRewardedVideoAd) {
        this.mediationRewardedVideoAd = mediationRewardedVideoAd;
    }

    /**
     * Returns null before the first load and after the waterfall has run out of adapters.
     */
    public MediationAdapter getMediationAdapter() {
        return mediationAdapter;
    }

    public ZalneliaAdState getZalneliaAdState() {
        return zalneliaAdState;
    }

    public void setZalneliaAdState(ZalneliaAdState zalneliaAdState) {
        this.zalneliaAdState = zalneliaAdState;
    }

    public Context getContext() {
        return context;
    }

    public MediationRewardedVideoAd getMediationRewardedVideoAd() {
        return mediationRewardedVideoAd;
    }

}
