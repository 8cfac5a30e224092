/*
 * Sets up the AdMob mediation adapter for one configured ad network and turns its result into a
 * stream of AdNetworkStatus values. On subscription the adapter class is found by name and built
 * with its no-argument constructor. Once the adapter reports completion, it is registered with
 * SDKDependencyProvider under the network id, and only then are its statuses emitted. Any
 * exception while loading or starting the adapter ends in a single NOT_READY status instead of an
 * error, so this network never fails the merged initialization in InternalZalneliaAds.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

class AdMobInitializer implements AdNetworkInitializer {

    private AdNetwork adNetwork;
    private LoggingUtilAds loggingUtilAds;

    public AdMobInitializer(AdNetwork adNetwork, LoggingUtilAds loggingUtilAds) {
        this.adNetwork = adNetwork;
        this.loggingUtilAds = loggingUtilAds;
    }

    @Override
    public Observable<AdNetworkStatus> initialize(Context context) {
        return Observable.create(new ObservableOnSubscribe<AdNetworkStatus>() {
            @Override
            public void subscribe(ObservableEmitter<AdNetworkStatus> emitter) throws Exception {
                try {
                    // The class is loaded by name so the adapter module can be absent; a
                    // ClassNotFoundException then lands in the catch below.
                    Class<?> cls = Class.forName("com.zalnelia.sdk.ads.mediation.admob.AdMobMediationAdapter");
                    final MediationAdapter mediationAdapter = (MediationAdapter) cls.getConstructor().newInstance();
                    mediationAdapter.initialize(
                            context,
                            new MediationInitializationCompletedCallback() {
                                @Override
                                public void onInitializationCompleted(List<AdNetworkStatus> adapterStatuses) {
                                    SDKDependencyProvider.setMediationAdapter(adNetwork.getId(), mediationAdapter);
                                    for (AdNetworkStatus adNetworkStatus : adapterStatuses) {
                                        emitter.onNext(adNetworkStatus);
                                    }

                                    // The stream completes only when the adapter invokes this
                                    // callback, and overall initialization waits for that.
                                    emitter.onComplete();
                                }
                            });

                } catch (Exception e) {
                    loggingUtilAds.error(AdMobInitializer.class.getName() + e.getMessage());
                    emitter.onNext(new AdNetworkStatus("com.google.android.gms.ads.MobileAds", e.getMessage(), AdNetworkStatus.State.NOT_READY));
                    emitter.onComplete();
                }
            }
        });
    }
}
