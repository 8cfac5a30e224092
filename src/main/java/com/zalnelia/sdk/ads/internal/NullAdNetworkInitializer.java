package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.providers.AdProvider;

import io.reactivex.Observable;

/**
 * Initializer for a network the SDK does not know: it sets nothing up and reports the network as
 * NOT_READY, so the merged initialization still completes.
 */
class NullAdNetworkInitializer implements AdNetworkInitializer {

    @Override
    public Observable<AdNetworkStatus> initialize(Context context) {
        // Emits this one status and completes, named after AdProvider.NONE.
        return Observable.just(new AdNetworkStatus(AdProvider.NONE.toString(),
                "Unknown ad network", AdNetworkStatus.State.NOT_READY));
    }
}
