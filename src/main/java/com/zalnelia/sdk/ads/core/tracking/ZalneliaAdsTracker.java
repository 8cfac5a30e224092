/*
 * Sends one tracking request by handing it to ZalneliaAdsApiClient and returning the response
 * stream, which the resender subscribes to on the io scheduler.
 */
package com.zalnelia.sdk.ads.core.tracking;

import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;

import io.reactivex.Observable;

public class ZalneliaAdsTracker {

    private final ZalneliaAdsApiClient zalneliaAdsApiClient;

    public ZalneliaAdsTracker(ZalneliaAdsApiClient zalneliaAdsApiClient) {
        this.zalneliaAdsApiClient = zalneliaAdsApiClient;
    }

    public Observable<String> send(TrackingRequest trackingRequest) {
        return this.zalneliaAdsApiClient.sendTrackingInfo(trackingRequest);
    }
}
