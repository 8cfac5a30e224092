package com.zalnelia.sdk.ads.core.banner.presenter;

import android.content.Context;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.core.ui.AdView.HTMLAdView;
import com.zalnelia.sdk.ads.core.ui.AdView.ImageAdView;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mraid.MraidController;
import com.zalnelia.sdk.ads.mraid.MraidView;
import com.zalnelia.sdk.ads.mraid.models.MRAIDPlacementType;

/**
 * This class is responsible for initiating all objects necessary for Banner Ads
 */
public class BannerAdPresenterFactory {

    /**
     * @param context the context
     * @param adData the ad data
     * @param bannerAdViewFactory
     *       The factory for creating banner views (can be for MRAID, HTML or image)
     * @return an object that can perform certain operations for the banner impressions.
     */
    public BannerAdsPresenter createBannerAdsPresenter(Context context, AdData adData, BannerAdViewFactory bannerAdViewFactory) {
        // creating the view
        AdView adView = bannerAdViewFactory.createBannerAdView(context, adData.getType(), adData.isMraidAd());

        // The switch on type must match BannerAdViewFactory's cases. The casts below rely on that
        // factory having built the matching view class for each type and MRAID flag.
        switch (adData.getType()) {
            case "html":
                if(adData.isMraidAd()) {
                    // MRAID banners are driven through an INLINE MraidController rather than the
                    // view listener used by the other presenters.
                    MraidController mraidController =
                            new MraidController((MraidView) adView, adData,
                                    SDKDependencyProvider.getExternalAppIntentHandler(),
                                    MRAIDPlacementType.INLINE,
                                    SDKDependencyProvider.getDeviceInfo(),
                                    SDKDependencyProvider.getDensityUtil(),
                                    SDKDependencyProvider.getAppInfo(),
                                    SDKDependencyProvider.getZalneliaLocationProvider());

                    return new MraidBannerAdPresenter(mraidController);
                } else {
                    return new HTMLBannerAdPresenter(adData, (HTMLAdView) adView, SDKDependencyProvider.getExternalAppIntentHandler());
                }

            case "image":
                return new ImageBannerAdPresenter(adData, SDKDependencyProvider.getExternalAppIntentHandler(), (ImageAdView) adView);

            default:
                // An unknown ad type yields null, so callers must handle a missing presenter.
                return null;
        }
    }

}
