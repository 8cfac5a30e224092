package com.zalnelia.sdk.ads.core.banner.presenter;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.base.web.AdHtmlProcessor;
import com.zalnelia.sdk.ads.core.ui.AdView.HTMLAdView;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

/**
 * Presents a non-MRAID HTML banner in an {@link HTMLAdView}.
 */
public class HTMLBannerAdPresenter extends BaseBannerAdPresenter {

    public HTMLBannerAdPresenter(AdData adData, HTMLAdView htmlAdView, ExternalAppIntentHandler externalAppIntentHandler) {
        super(adData, htmlAdView, externalAppIntentHandler);
    }

    /**
     * Loads the ad markup, made into a full document first.
     */
    @Override
    public void load() {
        // "<div>x</div>" is loaded as "<html><body><div>x</div></body></html>". The adm must not
        // be null.
        adView.loadAd(AdHtmlProcessor.processAdHtml(adData.getAdm()));
    }
}
