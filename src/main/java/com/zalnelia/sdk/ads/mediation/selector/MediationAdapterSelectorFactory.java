/*
 * Creates an adapter selector for one ad unit from the priority list in its config, falling back
 * to the SDK's default network when the unit has no config.
 */
package com.zalnelia.sdk.ads.mediation.selector;

import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import java.util.ArrayList;
import java.util.Arrays;

public class MediationAdapterSelectorFactory {

    private LoggingUtilAds loggingUtilAds;

    public MediationAdapterSelectorFactory(LoggingUtilAds loggingUtilAds) {
        this.loggingUtilAds = loggingUtilAds;
    }

    public MediationAdapterSelector createWithAdUnitId(String adUnitId, ZalneliaSDKConfig zalneliaSDKConfig) {
        BaseAdConfig baseAdConfig = zalneliaSDKConfig.getAdConfigByAdUnitId(adUnitId);
        // The fallback logs a warning and wraps the default network id in a one-element list; a
        // config whose priority list is null or empty gives a selector that returns no adapter.
        if (baseAdConfig == null) {
            loggingUtilAds.warning("No zalneliaAdsConfigs found for " + adUnitId + " ad unit id, Selecting default one");
            AdNetwork defaultNetwork = zalneliaSDKConfig.getDefaultNetwork();
            return new MediationAdapterSelector(new ArrayList<>(Arrays.asList(defaultNetwork.getId())));
        } else {
            return new MediationAdapterSelector(baseAdConfig.getPriorityList());
        }
    }
}
