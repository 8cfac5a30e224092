package com.zalnelia.sdk.ads.mediation.banner;

import android.view.View;

/**
 * A banner loaded by a mediation adapter; its view is added to the banner container.
 */
public interface MediationBannerAd {

    /**
     * This is the view that goes into the banner container once the banner has loaded.
     */
    View getView();

    void destroy();
}
