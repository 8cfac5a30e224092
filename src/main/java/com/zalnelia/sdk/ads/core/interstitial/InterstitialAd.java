package com.zalnelia.sdk.ads.core.interstitial;

import android.app.Activity;
import android.content.Context;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.ZalneliaAdState;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAd;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelector;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * In order to use interstitial (this) ad, the Zalnelia Mobile Ads SDK is supposed to be initialised
 * before called its constructor. Using this class, interstitial format ads can be requested using
 * ZalneliaAds SDK.
 */
public class InterstitialAd implements MediationInterstitialAdListener {

    /**
     * Interstitial ad unit Id's
     */
    private String[] adUnitIds;

    /**
     * Ad events data to be sent to an implementing class
     */
    private InterstitialAdListener adListener;

    /**
     * Provides support for mediation.
     *
     * @see MediationAdapterSelector
     */
    private MediationAdapterSelector mediationAdapterSelector;

    /**
     * The selected adapter from mediationAdapterSelector
     */
    private MediationAdapter mediationAdapter;

    /**
     * State of the Ad.
     * Default @AdState.NONE
     */
    private ZalneliaAdState zalneliaAdState = ZalneliaAdState.NONE;

    /**
     * The ZalneliaAds SDK configurations(for mediation)
     *
     * @see ZalneliaSDKConfig
     */
    private ZalneliaSDKConfig zalneliaSDKConfig;

    private MediationAdapterSelectorFactory mediationAdapterSelectorFactory;

    private MediationInterstitialAdRequestFactory mediationInterstitialAdRequestFactory;

    private InternalZalneliaAds internalZalneliaAds;

    private MediationInterstitialAd mediationInterstitialAd;

    /**
     * The ad on screen since show(), released when it closes or fails to display; a later load
     * fills mediationInterstitialAd without touching it.
     */
    private MediationInterstitialAd shownInterstitialAd;

    private Context context;

    private LoggingUtilAds loggingUtilAds;

    /**
     * @param adUnitId   Interstitial ad Unit id.
     * @param adListener AdListener to handle all callback events from interstitial ads.
     */
    public InterstitialAd(String adUnitId, InterstitialAdListener adListener) {
        // The single id becomes a one-element array and serves as the first and only unit id.
        initialization(new String[]{adUnitId}, adListener, InternalZalneliaAds.getInstance());
    }

    /**
     * @param adUnitId             Interstitial ad Unit id.
     * @param backupAdUnitId       Backup interstitial ad Unit Id.
     * @param adListener Interstitial AdListener to handle all callback events from interstitial ads.
     */
    public InterstitialAd(String adUnitId, String backupAdUnitId, InterstitialAdListener adListener) {
        // The backup id goes second. Only adUnitIds[0] picks the mediation selector, while the
        // whole array goes into each request.
        initialization(new String[]{adUnitId, backupAdUnitId}, adListener, InternalZalneliaAds.getInstance());
    }



    /**
     * Takes every dependency directly instead of reading SDKDependencyProvider. Only the listener
     * is checked for null.
     */
    InterstitialAd(String[] adUnitIds,
                   InterstitialAdListener adListener,
                   InternalZalneliaAds internalZalneliaAds,
                   ZalneliaSDKConfig zalneliaSDKConfig,
                   MediationAdapterSelectorFactory mediationAdapterSelectorFactory,
                   MediationInterstitialAdRequestFactory mediationInterstitialAdRequestFactory,
                   LoggingUtilAds loggingUtilAds) {
        if (adListener == null) {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }

        this.adUnitIds = adUnitIds;
        this.adListener = adListener;
        this.internalZalneliaAds = internalZalneliaAds;
        this.zalneliaSDKConfig = zalneliaSDKConfig;
        this.mediationAdapterSelectorFactory = mediationAdapterSelectorFactory;
        this.mediationInterstitialAdRequestFactory = mediationInterstitialAdRequestFactory;
        this.loggingUtilAds = loggingUtilAds;
    }

    private void initialization(String[] adUnitIds, InterstitialAdListener adListener, InternalZalneliaAds internalZalneliaAds) {
        if (adListener == null) {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }

        this.adUnitIds = adUnitIds;
        this.adListener = adListener;
        this.internalZalneliaAds = internalZalneliaAds;
        // If no config provider exists, the config stays null and every load() reports
        // NoSDKConfigFound.
        zalneliaSDKConfig = SDKDependencyProvider.getZalneliaSDKConfigProvider() == null ? null : SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig();
        mediationAdapterSelectorFactory = SDKDependencyProvider.getMediationAdapterSelectorFactory();
        mediationInterstitialAdRequestFactory = SDKDependencyProvider.getMediationInterstitialAdRequestFactory();
        loggingUtilAds = SDKDependencyProvider.getLoggingUtilAds();

    }

    /**
     * Step 1
     * To load interstitial ad.
     *
     * @param context this method must be called with Activity-Context.
     */
    public void load(Context context) {

        // A load() while loading or after destroy() is ignored with no callback. A load() while
        // LOADED starts a fresh load.
        if (zalneliaAdState == ZalneliaAdState.LOADING || zalneliaAdState == ZalneliaAdState.DESTROYED)
            return;

        // Resetting first means any early return below leaves the ad not showable, even if an
        // earlier ad had LOADED. show() checks the state, so it will not show the old ad.
        zalneliaAdState = ZalneliaAdState.NONE;

        // Checks run in this order: initialisation, config, Activity context, unit ids. The first
        // failing one is the only error reported.
        if (!internalZalneliaAds.isInitialized()) {
            adListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NotInitialized, ErrorCodes.NotInitialized.getMessage(), ERROR_CONTEXT));
            return;
        }
        if (zalneliaSDKConfig == null) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NoSDKConfigFound, ErrorCodes.NoSDKConfigFound.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (!(context instanceof Activity)) {
            adListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        // Stored only after the Activity check. show() and the mediation fallback loads in
        // onAdFailedToLoad both use it.
        this.context = context;

        if (adUnitIds == null || adUnitIds.length == 0) {
            adListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullPlacementId, ErrorCodes.NullPlacementId.getMessage(), ERROR_CONTEXT));
            return;
        }

        // The selector is built once, from the first unit id and the config held at the first
        // load. Later setAdUnitIds or setZalneliaSDKConfig calls do not rebuild it, and reset()
        // starts again from its first adapter.
        if (mediationAdapterSelector == null) {
            mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(adUnitIds[0], zalneliaSDKConfig);
        } else {
            mediationAdapterSelector.reset();
        }

        mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();
        if (mediationAdapter == null) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NoAdapterFound, ErrorCodes.NoAdapterFound.getMessage(), ERROR_CONTEXT));
            return;
        }

        loggingUtilAds.info("Requesting interstitial ad from : " + mediationAdapter.toString());

        // Set only once an adapter exists, so every early return above leaves the state NONE and a
        // new load() is allowed.
        zalneliaAdState = ZalneliaAdState.LOADING;

        // This object is the listener, so the result arrives through onAdLoaded or
        // onAdFailedToLoad.
        mediationAdapter.loadInterstitialAd(
                context,
                mediationInterstitialAdRequestFactory.createRequest(
                        mediationAdapterSelector.getCurrentNetworkId(),
                        adUnitIds,
                        internalZalneliaAds.getSettings().isTestModeEnabled(),
                        zalneliaSDKConfig),
                this);
    }

    /**
     * Failure callback for ad. No mediation required to try other networks, fire callback immidiately.
     *
     * @param e associate with load ad Error.
     */
    private void sendAdLoadErrorCode(ZalneliaAdsError e) {

        // adListener becomes null after destroy() or setAdListener(null).
        if (adListener != null) {
            adListener.onAdFailedToLoad(e);
        }
    }

    /**
     * Step 2
     * To show interstitial ad.
     */
    public void show() {

        // After destroy() the call is ignored with no callback.
        if (zalneliaAdState == ZalneliaAdState.DESTROYED) return;

        if (!internalZalneliaAds.isInitialized()) {
            adListener.onAdFailedToDisplay(
                    new ZalneliaAdsError(ErrorCodes.NotInitialized, ErrorCodes.NotInitialized.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (zalneliaAdState != ZalneliaAdState.LOADED) {
            adListener.onAdFailedToDisplay(
                    new ZalneliaAdsError(ErrorCodes.NotLoaded, ErrorCodes.NotLoaded.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (context == null) {
            adListener.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.NullContext, ErrorCodes.NullContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        // If the state is LOADED but no mediation ad is set, for example through
        // setAdStateToLoaded alone, nothing is shown and the state is still reset below.
        if (mediationInterstitialAd != null) {
            mediationInterstitialAd.show(context);
        }
        shownInterstitialAd = mediationInterstitialAd;
        mediationInterstitialAd = null;

        // Back to NONE, so the same ad cannot be shown twice and a new load() is needed. The shown
        // ad is kept until onAdClosed or onAdFailedToDisplay.
        zalneliaAdState = ZalneliaAdState.NONE;
    }

    /**
     * Sets the AdListener to handle callback events of the ad.
     *
     * @param adListener Object of @InterstitialAdListener
     */
    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Returns the AdListener to handle callback events of the ad.
     *
     * @return Instance of @InterstitialAdListener
     */
    public InterstitialAdListener getAdListener() {
        return this.adListener;
    }

    /**
     * Callback receiver for ad loaded successfully.
     *
     * @param mediationInterstitialAd instance of interstitial ad started to load by the Adapter.
     */

    @Override
    public void onAdLoaded(MediationInterstitialAd mediationInterstitialAd) {

        // A load that finishes after destroy() is released at once and never stored.
        if (zalneliaAdState == ZalneliaAdState.DESTROYED) {
            mediationInterstitialAd.destroy();
            return;
        }

        // An earlier ad that was loaded but not closed is destroyed before it is replaced.
        if (this.mediationInterstitialAd != null) {
            this.mediationInterstitialAd.destroy();
        }

        this.mediationInterstitialAd = mediationInterstitialAd;

        // The state becomes LOADED before the listener hears about the load, so a show() made
        // inside that callback shows the ad.
        zalneliaAdState = ZalneliaAdState.LOADED;

        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /**
     * Forwards the closed event and releases the shown ad.
     */
    @Override
    public void onAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }

        if (shownInterstitialAd != null) {
            shownInterstitialAd.destroy();
            shownInterstitialAd = null;
        }
    }


    /**
     * Fired when the interstitial ad leaves the application to open an url.
     */
    @Override
    public void onAdLeftApplication() {
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    /**
     * To be fired on an event if the interstitial ad is rendered.
     */
    @Override
    public void onAdDisplayed() {
        if (adListener != null) {
            adListener.onAdDisplayed();
        }
    }

    /**
     * Failure callback for ad. Start mediation if required.
     *
     * @param e associate with load ad Error.
     */
    @Override
    public void onAdFailedToLoad(ZalneliaAdsError e, MediationInterstitialAd ad) {

        loggingUtilAds.error("interstitial ad error: " + e.getMessage());

        // The failed ad is released even after destroy(). ad must not be null.
        ad.destroy();

        // After destroy() no further adapter is tried and the listener gets nothing.
        if (zalneliaAdState == ZalneliaAdState.DESTROYED) return;

        // The selector is non-null here because load() creates it before any adapter is asked for
        // an ad.
        mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();

        if (mediationAdapter != null) {
            loggingUtilAds.info("Requesting interstitial ad from: " + mediationAdapter.toString());
            zalneliaAdState = ZalneliaAdState.LOADING;

            mediationAdapter.loadInterstitialAd(
                    context,
                    mediationInterstitialAdRequestFactory.createRequest(
                            mediationAdapterSelector.getCurrentNetworkId(),
                            adUnitIds,
                            internalZalneliaAds.getSettings().isTestModeEnabled(),
                            zalneliaSDKConfig),
                    this);
        } else {
            loggingUtilAds.info("End of interstitial mediation loop");
            // NONE lets a new load() start. The listener gets only the last adapter's error.
            zalneliaAdState = ZalneliaAdState.NONE; // Mediation loop is failed here.
            sendAdLoadErrorCode(e);
        }
    }


    /**
     * Fired if the interstitial was unable to display.
     *
     * @param e associate with display ad Error.
     */
    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError e) {
        if (shownInterstitialAd != null) {
            shownInterstitialAd.destroy();
            shownInterstitialAd = null;
        }

        if (adListener != null) {
            adListener.onAdFailedToDisplay(e);
        }
    }


    /**
     * Destroys the ad and releases its resources.
     */
    public void destroy() {

        // The state is set first so that adapter callbacks already in flight see DESTROYED and
        // stop. No load() or show() works after this.
        zalneliaAdState = ZalneliaAdState.DESTROYED;

        if (mediationInterstitialAd != null) {
            mediationInterstitialAd.destroy();
            mediationInterstitialAd = null;
        }

        // Only the null-guarded callbacks can run after this, and each skips the listener.
        adListener = null;
        context = null;
        mediationAdapter = null;
    }

    /**
     * Returns the interstitial ad unit ids
     *
     * @return adUnitIds
     */
    public String[] getAdUnitIds() {
        return adUnitIds;
    }

    /**
     * Sets the interstitial adUnitIds
     *
     * @param adUnitIds interstitial ad unit ids
     */
    public void setAdUnitIds(String[] adUnitIds) {
        this.adUnitIds = adUnitIds;
    }


    /**
     * These setters change the state and held ad directly, bypassing the checks in load() and the
     * adapter callbacks.
     */
    public void setAdStateToLoading() {
        zalneliaAdState = ZalneliaAdState.LOADING;
    }

    public void setAdStateToLoaded() {
        zalneliaAdState = ZalneliaAdState.LOADED;
    }

    public void setMediationInterstitialAd(MediationInterstitialAd mediationInterstitialAd) {
        this.mediationInterstitialAd = mediationInterstitialAd;
    }

    public ZalneliaAdState getZalneliaAdState() {
        return zalneliaAdState;
    }

    /**
     * Returns the current adapter used for the ongoing request
     *
     * @return current adapter
     */
    public MediationAdapter getMediationAdapter() {
        return mediationAdapter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets the ZalneliaAds SDK configurations
     *
     * @param zalneliaSDKConfig SDK configurations
     */
    public void setZalneliaSDKConfig(ZalneliaSDKConfig zalneliaSDKConfig) {
        this.zalneliaSDKConfig = zalneliaSDKConfig;
    }

    public Context getContext() {
        return context;
    }

    public MediationInterstitialAd getMediationInterstitialAd() {
        return mediationInterstitialAd;
    }

    /**
     * Passed as the context string of every error this class reports.
     */
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.core.interstitial.InterstitialAd";
}
