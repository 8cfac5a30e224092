package com.zalnelia.sdk.ads.mediation.banner;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.mediation.MediationAdRequestFactory;

public class MediationBannerAdRequestFactory extends MediationAdRequestFactory {

    /**
     * The request gets the ad unit id mapped for the given network; no extras are attached.
     */
    public MediationBannerAdRequest createRequest(int adNetworkId, BannerAdSize bannerAdSize, String adUnitId, boolean testMode, ZalneliaSDKConfig zalneliaSDKConfig) {
        // The network gets its own id for this ad unit, looked up in the SDK config, rather than
        // the caller's id.
        String mappedAdUnitId = getMappedAdUnitId(adNetworkId, adUnitId, zalneliaSDKConfig);
        // Null, because banner requests carry no extras.
        return new MediationBannerAdRequest(bannerAdSize, mappedAdUnitId, null, testMode);
    }
}
