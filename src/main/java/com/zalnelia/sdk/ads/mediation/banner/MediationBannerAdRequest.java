/*
 * Describes a banner mediation request: the shared base fields plus a BannerAdSize, and it always
 * reports BANNER as its ad type.
 */
package com.zalnelia.sdk.ads.mediation.banner;

import android.os.Bundle;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.mediation.MediationAdRequest;

public class MediationBannerAdRequest extends MediationAdRequest {
    /**
     * Kept exactly as passed to the constructor, including null; nothing here validates or copies
     * it.
     */
    private BannerAdSize bannerAdSize;

    public MediationBannerAdRequest(BannerAdSize bannerAdSize, String adUnitId, Bundle extraParams, boolean testMode) {
        super(adUnitId, extraParams, testMode);
        this.bannerAdSize = bannerAdSize;
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }

    public BannerAdSize getAdSize() {
        return bannerAdSize;
    }
}
