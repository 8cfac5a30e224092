package com.zalnelia.sdk.ads.core.banner.presenter;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.ui.AdView.ImageAdView;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

/**
 * Presents an image banner in an {@link ImageAdView}; clicks open the ad's click URL.
 */
public class ImageBannerAdPresenter extends BaseBannerAdPresenter {

    public ImageBannerAdPresenter(AdData adData, ExternalAppIntentHandler externalAppIntentHandler, ImageAdView imageAdView) {
        super(adData, imageAdView, externalAppIntentHandler);
    }

    /**
     * Loads the image; for image ads the adm holds the image URL.
     */
    @Override
    public void load() {
        // The adm is handed to the view unchanged, as an image URL.
        adView.loadAd(adData.getAdm());
    }
}
