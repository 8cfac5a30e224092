/*
 * Adapts an MraidController to the banner presenter interface. The constructor registers this
 * presenter as the controller's ad listener, and load delegates to the controller. The
 * controller's loaded, error and click callbacks are forwarded to the presenter listener when one
 * is set.
 */
package com.zalnelia.sdk.ads.core.banner.presenter;

import com.zalnelia.sdk.ads.mraid.MraidAdListener;
import com.zalnelia.sdk.ads.mraid.MraidController;
import com.zalnelia.sdk.ads.mraid.MraidView;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

public class MraidBannerAdPresenter implements BannerAdsPresenter, MraidAdListener {

    private MraidController mraidController;
    private BannerAdsPresenterListener bannerAdsPresenterListener;

    public MraidBannerAdPresenter(MraidController mraidController) {
        this.mraidController = mraidController;
        // Without this registration, the controller's callbacks would never reach the presenter
        // listener.
        this.mraidController.setMraidAdListener(this);
    }

    @Override
    public void setListener(BannerAdsPresenterListener bannerAdsPresenterListener) {
        this.bannerAdsPresenterListener = bannerAdsPresenterListener;
    }

    /**
     * Loads the ad.
     */
    @Override
    public void load() {
        mraidController.loadAd();
    }

    /**
     * Destroys the presenter
     */
    @Override
    public void destroy() {
        // Clearing the listener first means nothing is forwarded while the controller is torn
        // down.
        bannerAdsPresenterListener = null;
        mraidController.destroy();
        mraidController = null;
    }

    @Override
    public void onMraidAdLoaded(MraidView mraidView) {
        if (bannerAdsPresenterListener != null) {
            // The listener receives the result of getAdView() rather than the MraidView itself.
            bannerAdsPresenterListener.onAdLoaded(this, mraidView.getAdView());
        }
    }

    @Override
    public void onMraidAdError(ZalneliaAdsError zalneliaAdsError) {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdError(this, zalneliaAdsError);
        }
    }

    @Override
    public void onMraidAdClicked() {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdClicked(this);
        }
    }
}
