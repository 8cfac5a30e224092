package com.zalnelia.sdk.ads.internal;

import com.zalnelia.sdk.ads.config.models.AdNetwork;

/**
 * Used for generating {@link AdNetworkInitializer}'s.
 */
class AdNetworkInitializerFactory {

    /**
     * Generate a initializer for a specific mediation network. @link AdNetworkInitializer is responsible for initialization of that Ad Network.
     *
     * @param adNetwork The adNetwork for which you need the initializer
     * @return {@link AdNetworkInitializer}
     */
    AdNetworkInitializer createAdNetworkInitializer(AdNetwork adNetwork) {
        // Networks that are not known get a null initializer instead of an exception.
        switch (adNetwork.getName()) {
            case IMPROVE_DIGITAL:
                return new ZalneliaAdNetworkInitializer(adNetwork, SDKDependencyProvider.getLoggingUtilAds());
            case AdMob:
                return new AdMobInitializer(adNetwork, SDKDependencyProvider.getLoggingUtilAds());
            default:
                return new NullAdNetworkInitializer();
        }
    }
}
