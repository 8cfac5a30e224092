/*
 * Starts the built-in ZalneliaMediationAdapter when subscribed and passes on the statuses the
 * adapter reports. On completion the adapter is registered with SDKDependencyProvider under the
 * network id, then each status is emitted and the stream completes. A synchronous exception from
 * building or starting the adapter is logged and replaced by one NOT_READY status under a fixed
 * name, so this stream does not end in an error.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationAdapter;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Sets up the built-in Zalnelia mediation adapter and emits the statuses it reports.
 */
class ZalneliaAdNetworkInitializer implements AdNetworkInitializer {

    private AdNetwork adNetwork;
    private LoggingUtilAds loggingUtilAds;

    public ZalneliaAdNetworkInitializer(AdNetwork adNetwork, LoggingUtilAds loggingUtilAds) {
        this.adNetwork = adNetwork;
        this.loggingUtilAds = loggingUtilAds;
    }

    @Override
    public Observable<AdNetworkStatus> initialize(Context context) {
        return Observable.create(new ObservableOnSubscribe<AdNetworkStatus>() {
            @Override
            public void subscribe(ObservableEmitter<AdNetworkStatus> emitter) throws Exception {
                try {
                    // The adapter is constructed directly, unlike the reflective lookup in
                    // AdMobInitializer, so only its constructor or its initialize call can reach
                    // the catch.
                    final ZalneliaMediationAdapter zalneliaMediationAdapter = new ZalneliaMediationAdapter();
                    zalneliaMediationAdapter.initialize(
                            context,
                            new MediationInitializationCompletedCallback() {
                                @Override
                                public void onInitializationCompleted(List<AdNetworkStatus> adapterStatuses) {
                                    // The adapter is registered before the statuses go out, so it
                                    // can already be retrieved by network id when
                                    // InternalZalneliaAds records them.
                                    SDKDependencyProvider.setMediationAdapter(adNetwork.getId(), zalneliaMediationAdapter);
                                    for (AdNetworkStatus adNetworkStatus : adapterStatuses) {
                                        emitter.onNext(adNetworkStatus);
                                    }

                                    emitter.onComplete();
                                }
                            });

                } catch (Exception e) {
                    loggingUtilAds.error(ZalneliaAdNetworkInitializer.class.getName() + e.getMessage());
                    emitter.onNext(new AdNetworkStatus("com.zalnelia.sdk.ads.ZalneliaAds", e.getMessage(), AdNetworkStatus.State.NOT_READY));
                    emitter.onComplete();
                }
            }
        });
    }
}
