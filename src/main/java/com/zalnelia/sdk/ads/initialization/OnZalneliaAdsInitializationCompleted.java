package com.zalnelia.sdk.ads.initialization;

/**
 * Called once the ads module has finished initialising, with the status of every ad network.
 */
public interface OnZalneliaAdsInitializationCompleted {

    /**
     * Called once per initialisation, with every network's status.
     */
    void onInitializationCompleted(InitializationStatus status);
}
