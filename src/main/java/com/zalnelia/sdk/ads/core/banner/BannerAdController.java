/*
 * Runs the load, mediation waterfall and refresh cycle behind a BannerAdView. loadAd checks SDK
 * initialisation and config, then fetchAd takes the next adapter from a MediationAdapterSelector
 * and starts its load with this object as listener. Each failure moves to the next adapter until
 * none is left, and then the last error is reported; a success swaps the new ad view into the
 * BannerAdView. isLoading allows one waterfall at a time, wasDestroyed stops work after destroy,
 * and BannerAdRefreshScheduler repeats the cycle while the view is visible. All outcomes reach the
 * app through the optional BannerAdEventListener.
 */
package com.zalnelia.sdk.ads.core.banner;

import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.sdk.ads.ZalneliaAds;
import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.banner.parser.BannerAdViewAttributeParser;
import com.zalnelia.sdk.ads.core.banner.scheduler.BannerAdRefreshScheduler;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelector;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

@SuppressWarnings("WeakerAccess")
public class BannerAdController implements MediationBannerAdListener {

    private String adUnitId;
    /**
     * Applies when no attribute set gives a size. It is also passed into every mediation request
     * and sizes SDK-rendered ads in onAdLoaded.
     */
    private BannerAdSize adSize = BannerAdSize.SMART_BANNER;

    /**
     * True from the start of an adapter load until a load succeeds or the waterfall runs out.
     * fetchAd returns early while it is set, so refresh ticks during a waterfall are dropped.
     */
    private boolean isLoading;
    /**
     * Set by destroy or setWasDestroyed. Once set, fetchAd reports ViewDestroyed and late adapter
     * results are destroyed instead of shown.
     */
    private boolean wasDestroyed;

    private InternalZalneliaAds internalZalneliaAds;
    private BannerAdRefreshScheduler bannerAdRefreshScheduler;
    private BannerAdView bannerAdView;
    private BannerAdView.BannerAdEventListener bannerAdEventListener;
    private MediationAdapterSelector mediationAdapterSelector;
    private MediationBannerAd mediationBannerAd;
    private ZalneliaSDKConfig zalneliaSDKConfig;

    private MediationAdapterSelectorFactory mediationAdapterSelectorFactory;
    private MediationBannerAdRequestFactory mediationBannerAdRequestFactory;
    private LoggingUtilAds loggingUtilAds;

    /**
     * Takes every collaborator directly instead of from SDKDependencyProvider, so the scheduler
     * carries whatever runnable the caller gave it rather than refreshRunnable.
     */
    BannerAdController(String adUnitId, BannerAdView bannerAdView, InternalZalneliaAds internalZalneliaAds, BannerAdRefreshScheduler bannerAdRefreshScheduler,
                       ZalneliaSDKConfig zalneliaSDKConfig, MediationAdapterSelectorFactory mediationAdapterSelectorFactory,
                       MediationBannerAdRequestFactory mediationBannerAdRequestFactory, LoggingUtilAds loggingUtilAds) {
        this.adUnitId = adUnitId;
        this.bannerAdView = bannerAdView;
        this.internalZalneliaAds = internalZalneliaAds;
        this.bannerAdRefreshScheduler = bannerAdRefreshScheduler;
        this.zalneliaSDKConfig = zalneliaSDKConfig;
        this.mediationAdapterSelectorFactory = mediationAdapterSelectorFactory;
        this.mediationBannerAdRequestFactory = mediationBannerAdRequestFactory;
        this.loggingUtilAds = loggingUtilAds;
    }

    public BannerAdController(BannerAdView bannerAdView, AttributeSet attributeSet) {
        if (attributeSet != null) {
            BannerAdViewAttributeParser bannerAdViewAttributeParser = new BannerAdViewAttributeParser(attributeSet);
            // Called before dependencies are initialised, so zalneliaSDKConfig is null here and no
            // selector is created yet.
            this.setAdUnitId(bannerAdViewAttributeParser.getPlacementId());
            this.adSize = bannerAdViewAttributeParser.getBannerAdSize();
        } else {
            this.adSize = BannerAdSize.SMART_BANNER;
        }

        this.bannerAdView = bannerAdView;
        // Field initialisers run before this body, so refreshRunnable is already set when it is
        // handed to the scheduler.
        initializeBannerAdController();
    }

    private void initializeBannerAdController() {
        internalZalneliaAds = InternalZalneliaAds.getInstance();
        bannerAdRefreshScheduler =
                new BannerAdRefreshScheduler(SDKDependencyProvider.getZalneliaAdsRxSchedulers(), refreshRunnable);
        // This may be null here. In that case loadAd looks it up again and only then builds the
        // selector.
        zalneliaSDKConfig = SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig();
        mediationAdapterSelectorFactory = SDKDependencyProvider.getMediationAdapterSelectorFactory();
        mediationBannerAdRequestFactory = SDKDependencyProvider.getMediationBannerAdRequestFactory();
        loggingUtilAds = SDKDependencyProvider.getLoggingUtilAds();
    }

    public void setBannerAdEventListener(BannerAdView.BannerAdEventListener bannerAdEventListener) {
        this.bannerAdEventListener = bannerAdEventListener;
    }

    /**
     * Errors go to the listener instead of being thrown. The refresh rate is taken from config on
     * every call, but the scheduler starts here only if the view is on screen; otherwise resume or
     * a visibility change starts it.
     */
    public void loadAd() {
        if (!internalZalneliaAds.isInitialized()) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NotInitialized, ErrorCodes.NotInitialized.getMessage(), ZalneliaAds.ERROR_CONTEXT));
            return;
        }

        // Handles config that arrives after construction: it is read here and the selector is
        // built, because setAdUnitId could not build one while config was null.
        if (zalneliaSDKConfig == null) {
            if (SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig() == null) {
                sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NoSDKConfigFound, ErrorCodes.NoSDKConfigFound.getMessage(), ZalneliaAds.ERROR_CONTEXT));
                return;
            }

            zalneliaSDKConfig = SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig();
            mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(adUnitId, zalneliaSDKConfig);
        }

        fetchAd();
        bannerAdRefreshScheduler.setRefreshRate(zalneliaSDKConfig.getBannerRefreshRate());

        // isShown requires the view and all its ancestors to be visible. A view added as GONE, as
        // CordovaBannerAd does, starts refreshing only through resume or adViewVisibilityChange.
        if (bannerAdView.isShown()) {
            bannerAdRefreshScheduler.start();
        }
    }

    /**
     * Each refresh resets the selector so the waterfall starts again from the first adapter; a
     * refresh during an active waterfall leaves it where it is.
     */
    private Runnable refreshRunnable = () -> {
        if (mediationAdapterSelector != null && !isLoading) {
            mediationAdapterSelector.reset();
        }
        fetchAd();
    };

    /**
     * Checks run in order: a running load silently wins, then a destroyed controller, an empty ad
     * unit and a missing adapter each report an error. Example: an empty adUnitId after destroy
     * reports ViewDestroyed, not NullPlacementId.
     */
    private void fetchAd() {
        if (isLoading) {
            return;
        }

        if (wasDestroyed) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.ViewDestroyed, ErrorCodes.ViewDestroyed.getMessage(), ZalneliaAds.ERROR_CONTEXT));
            return;
        }

        if (adUnitId == null || adUnitId.isEmpty()) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NullPlacementId, ErrorCodes.NullPlacementId.getMessage(), ZalneliaAds.ERROR_CONTEXT));
            return;
        }

        // Covers config that was present at construction while setAdUnitId ran before it, as in
        // the attribute constructor. In that case neither setAdUnitId nor loadAd built a selector.
        if (mediationAdapterSelector == null) {
            mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(adUnitId, zalneliaSDKConfig);
        }

        // Advances the waterfall. A null result means the selector has no further adapter.
        final MediationAdapter mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();
        if (mediationAdapter == null) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NoAdapterFound, ErrorCodes.NoAdapterFound.getMessage(), ZalneliaAds.ERROR_CONTEXT));
            return;
        }

        loggingUtilAds.info("Requesting banner Ad from: " + mediationAdapter.toString());
        // Set before the asynchronous load so a refresh tick in the meantime is ignored. It is
        // cleared in onAdLoaded or when the waterfall ends.
        isLoading = true;

        mediationAdapter.loadBannerAd(bannerAdView.getContext(),
                mediationBannerAdRequestFactory.createRequest(
                        mediationAdapterSelector.getCurrentNetworkId(), adSize, adUnitId, internalZalneliaAds.getSettings().isTestModeEnabled(),
                        zalneliaSDKConfig), this);
    }

    /**
     * The listener is null if it was never set or if destroy cleared it, and then errors are
     * dropped.
     */
    private void sendAdLoadErrorCode(ZalneliaAdsError zalneliaAdsError) {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdFailedToLoad(bannerAdView, zalneliaAdsError);
        }
    }

    /**
     * With config known and a non-empty id, this rebuilds the selector so the waterfall restarts
     * for the new unit. Otherwise it only stores the id, and a selector is built later in loadAd
     * or fetchAd.
     */
    public void setAdUnitId(String id) {
        adUnitId = id;
        if (zalneliaSDKConfig != null && id != null && !id.isEmpty()) {
            mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(id, zalneliaSDKConfig);
        }
    }

    public void setBannerAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public BannerAdSize getAdSize() {
        return adSize;
    }

    /**
     * Order matters. Stopping refresh first means no tick calls fetchAd, then the shown ad is
     * destroyed, then the listener and view are dropped so later callbacks reach nobody. A load
     * still in flight is caught by the wasDestroyed check in onAdLoaded.
     */
    public void destroy() {
        wasDestroyed = true;
        bannerAdRefreshScheduler.stop();
        if (mediationBannerAd != null) {
            mediationBannerAd.destroy();
            mediationBannerAd = null;
        }
        bannerAdEventListener = null;
        bannerAdView = null;
    }

    /**
     * pause and resume only stop and start the refresh timer, so a load already in flight still
     * completes.
     */
    public void pause() {
        bannerAdRefreshScheduler.stop();
    }

    public void resume() {
        bannerAdRefreshScheduler.start();
    }

    @Override
    public void onAdLeftApplication() {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdLeftApplication(bannerAdView);
        }
    }

    /**
     * Example: a refresh delivers ad B while ad A is shown. A is destroyed, B is stored and its
     * view is added centred. SDK-rendered ads get adSize's exact pixel size, while mediated ones
     * wrap their content. isLoading is cleared only after the listener has run.
     */
    @Override
    public void onAdLoaded(MediationBannerAd mediationBannerAd) {
        if (wasDestroyed) {
            mediationBannerAd.destroy();
            return;
        }

        if (this.mediationBannerAd != null) {
            this.mediationBannerAd.destroy();
        }

        this.mediationBannerAd = mediationBannerAd;

        RelativeLayout.LayoutParams adViewLayoutParams;
        if (this.mediationBannerAd instanceof ZalneliaMediationBannerAd) {
            adViewLayoutParams = new RelativeLayout.LayoutParams(adSize.getWidthInPixels(), adSize.getHeightInPixels());
        } else {
            adViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bannerAdView.addAdView(this.mediationBannerAd.getView(), adViewLayoutParams);

        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdLoaded(bannerAdView);
        }

        isLoading = false;
    }

    /**
     * The failed ad is destroyed even after destroy. Otherwise the next adapter is tried at once
     * with isLoading still true. Only when no adapter is left is isLoading cleared and this last
     * error sent. Example: three adapters failing in turn produce one error event carrying the
     * third failure.
     */
    @Override
    public void onAdFailedToLoad(ZalneliaAdsError zalneliaAdsError, MediationBannerAd ad) {
        loggingUtilAds.error("Banner ad error: " + zalneliaAdsError.getMessage());
        ad.destroy();
        if (wasDestroyed) {
            return;
        }

        MediationAdapter mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();
        if (mediationAdapter != null) {
            loggingUtilAds.info("Requesting banner Ad from: " + mediationAdapter.toString());

            mediationAdapter.loadBannerAd(bannerAdView.getContext(),
                    mediationBannerAdRequestFactory.createRequest(
                            mediationAdapterSelector.getCurrentNetworkId(), adSize, adUnitId, internalZalneliaAds.getSettings().isTestModeEnabled(),
                            zalneliaSDKConfig), this);
        } else {
            loggingUtilAds.info("End of banner ad mediation loop");
            isLoading = false;
            sendAdLoadErrorCode(zalneliaAdsError);
        }
    }

    @Override
    public void onAdDisplayed() {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdDisplayed(bannerAdView);
        }
    }

    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError zalneliaAdsError) {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdFailedToDisplay(bannerAdView, zalneliaAdsError);
        }
    }

    @Override
    public void onAdClosed() {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdClosed(bannerAdView);
        }
    }

    /**
     * These setters put the loading, ad and destroyed state directly, bypassing fetchAd and the
     * listener callbacks.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public MediationAdapterSelector getMediationAdapterSelector() {
        return mediationAdapterSelector;
    }

    public void setMediationBannerAd(MediationBannerAd mediationBannerAd) {
        this.mediationBannerAd = mediationBannerAd;
    }

    public void setWasDestroyed(boolean wasDestroyed) {
        this.wasDestroyed = wasDestroyed;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Decides from the view's own current visibility: VISIBLE starts the refresh timer, and
     * anything else, or a cleared view after destroy, stops it.
     */
    public void adViewVisibilityChange(int visibility) {
        if (bannerAdView != null && bannerAdView.getVisibility() == View.VISIBLE) {
            bannerAdRefreshScheduler.start();
        } else {
            bannerAdRefreshScheduler.stop();
        }
    }
}
