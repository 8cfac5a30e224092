package com.zalnelia.sdk.ads.core.banner.presenter;

import android.view.View;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Loads one banner ad into its view and reports the outcome to a {@link BannerAdsPresenterListener}.
 */
public interface BannerAdsPresenter {

    /**
     * Must be set before load(), or the outcome has nowhere to go.
     */
    void setListener(BannerAdsPresenterListener bannerAdsPresenterListener);

    void load();

    void destroy();

    interface BannerAdsPresenterListener {

        /**
         * Reported once the ad view has been laid out.
         */
        void onAdViewLaidOut(BannerAdsPresenter bannerAdsPresenter);

        /**
         * @param adView the view showing the loaded ad
         */
        void onAdLoaded(BannerAdsPresenter bannerAdsPresenter, View adView);

        void onAdClicked(BannerAdsPresenter bannerAdsPresenter);

        /**
         * Reported in place of onAdLoaded when the ad cannot be shown.
         */
        void onAdError(BannerAdsPresenter bannerAdsPresenter, ZalneliaAdsError zalneliaAdsError);
    }
}
