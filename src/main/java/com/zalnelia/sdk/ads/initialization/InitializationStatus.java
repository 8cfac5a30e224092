package com.zalnelia.sdk.ads.initialization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the latest status of each ad network, keyed by network name.
 */
public class InitializationStatus {

    /**
     * The {@link AdNetworkStatus} represents the initialization status of an Ad Network.
     */
    private Map<String, AdNetworkStatus> adNetworkStatusMap = new ConcurrentHashMap<>();

    public void addAdNetworkStatus(AdNetworkStatus adNetworkStatus) {
        // A second status with the same name replaces the earlier one.
        adNetworkStatusMap.put(adNetworkStatus.getName(), adNetworkStatus);
    }

    public Map<String, AdNetworkStatus> getAdNetworkStatusMap() {
        return adNetworkStatusMap;
    }
}
