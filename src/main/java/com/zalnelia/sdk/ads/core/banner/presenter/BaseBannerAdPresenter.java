/*
 * Holds the presenter logic shared by banner ad views. The constructor registers the presenter as
 * the view's listener, and the view's load, error, layout and click callbacks are then relayed to
 * the presenter listener when one is set. Clicks also open a URL through the intent handler,
 * falling back to the ad data's click URL. destroy releases the view and clears every field it
 * sets.
 */
package com.zalnelia.sdk.ads.core.banner.presenter;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.core.ui.AdView.AdViewListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

/**
 * Base presenter implementing {@link com.zalnelia.sdk.ads.core.ui.AdView.AdViewListener} callbacks
 * Also responsible for calling the listener with callbacks {@link BannerAdsPresenter.BannerAdsPresenterListener}
 */
public abstract class BaseBannerAdPresenter implements AdViewListener, BannerAdsPresenter {

    protected BannerAdsPresenterListener bannerAdsPresenterListener;

    protected AdData adData;
    protected ExternalAppIntentHandler externalAppIntentHandler;
    protected ZalneliaAdsTracker zalneliaAdsTracker;

    protected AdView adView;

    private boolean burlTracked;

    public BaseBannerAdPresenter(AdData adData, AdView adView, ExternalAppIntentHandler externalAppIntentHandler) {
        this.adData = adData;
        this.adView = adView;
        // Registering here means the view's callbacks reach this presenter from construction on.
        // Any callbacks that arrive before setListener are dropped by the null checks.
        adView.setAdViewListener(this);
        this.externalAppIntentHandler = externalAppIntentHandler;
    }

    @Override
    public void setListener(BannerAdsPresenterListener bannerAdsPresenterListener) {
        this.bannerAdsPresenterListener = bannerAdsPresenterListener;
    }

    @Override
    public void onAdViewClicked(String clickUrl) {
        if (bannerAdsPresenterListener != null) {
            // The listener hears of the click before the URL is opened, and it hears of it even
            // when no intent handler is set.
            bannerAdsPresenterListener.onAdClicked(this);
        }

        if (externalAppIntentHandler != null) {
            // A null click URL from the view falls back to the one stored in the ad data. For
            // example, a plain image click with no URL of its own opens adData.getClickUrl().
            if(clickUrl == null) {
                clickUrl = adData.getClickUrl();
            }
            externalAppIntentHandler.openUrl(adView.getContext(), clickUrl);
        }
    }

    @Override
    public void onAdViewLoadFinished() {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdLoaded(this, adView.getAdView());
        }
    }

    @Override
    public void onAdViewLoadError(ZalneliaAdsError zalneliaAdsError) {
        if(bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdError(this, zalneliaAdsError);
        }
    }

    @Override
    public void onAdViewLaidOut() {
        if(bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdViewLaidOut(this);
        }
    }

    /**
     * Destroys the presenter
     */
    @Override
    public void destroy() {
        // The listener is cleared before the view is destroyed, so any callback fired during
        // teardown is dropped by the null checks.
        bannerAdsPresenterListener = null;
        adView.destroy();
        adView = null;
        externalAppIntentHandler = null;
        adData = null;
    }

}
