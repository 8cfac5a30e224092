package com.zalnelia.sdk.ads.mediation;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;

/**
 * Base for the per-format mediation request factories, sharing how ad unit ids are translated per
 * ad network.
 */
public abstract class MediationAdRequestFactory {
    /**
     * Maps an ad unit id to the ad unit id used by the given ad network.
     * Falls back to the given id for the primary network and to an empty string otherwise.
     *
     * @param adNetworkId Id of the ad network the id is mapped for.
     */
    protected String getMappedAdUnitId(int adNetworkId, String adUnitId, ZalneliaSDKConfig zalneliaSDKConfig) {
        // A config entry for the ad unit takes priority, and its answer is returned even when the
        // primary-network fallback would apply.
        BaseAdConfig matchingAdUnitConfig = zalneliaSDKConfig.getAdConfigByAdUnitId(adUnitId);
        if (matchingAdUnitConfig != null) {
            return matchingAdUnitConfig.getAdSourceAdUnitIdByNetworkId(adNetworkId);
        } else if (zalneliaSDKConfig.isPrimaryNetwork(adNetworkId)) {
            return adUnitId;
        }
        // An empty string, not null, means this network has no id for the ad unit.
        return "";
    }
}
