package com.zalnelia.sdk.ads.mediation;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;

import java.util.List;

/**
 * Told once by a {@link MediationAdapter} when its initialisation ends, with the status of each
 * network it set up.
 */
public interface MediationInitializationCompletedCallback {

    /**
     * Called once per adapter, after every network it set up has its status in the list.
     */
    void onInitializationCompleted(List<AdNetworkStatus> adNetworkStatuses);
}
