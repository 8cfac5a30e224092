/*
 * Runs SDK HTTP requests as RxJava Observables. loadRequest makes one blocking call through
 * ZalneliaAdsHttpClient for each subscription and logs the request and its outcome through
 * NetworkLogInterceptor. loadAd parses the body into AdData, while sendTrackingInfo passes the raw
 * body through. Both public methods turn every error into ZalneliaAdsError. Nothing runs until
 * something subscribes, and the call runs on the subscribing thread unless subscribeOn is applied.
 */
package com.zalnelia.sdk.ads.core.api;

import com.zalnelia.sdk.ads.ZalneliaAds;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.network.ZalneliaAdsHttpClient;
import com.zalnelia.sdk.ads.core.network.NetworkLogInterceptor;
import com.zalnelia.sdk.ads.core.parser.ZalneliaAdsParserFactory;
import com.zalnelia.sdk.ads.core.request.BaseRequest;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequest;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ZalneliaAdsApiClient {
    private ZalneliaAdsHttpClient zalneliaAdsHttpClient;
    private ZalneliaAdsParserFactory zalneliaAdsParserFactory;
    private NetworkLogInterceptor networkLogInterceptor;

    public ZalneliaAdsApiClient(ZalneliaAdsHttpClient zalneliaAdsHttpClient, ZalneliaAdsParserFactory zalneliaAdsParserFactory, NetworkLogInterceptor networkLogInterceptor) {
        this.zalneliaAdsHttpClient = zalneliaAdsHttpClient;
        this.zalneliaAdsParserFactory = zalneliaAdsParserFactory;
        this.networkLogInterceptor = networkLogInterceptor;
    }

    /**
     * Parses with the parser for the request's provider. Any non-ZalneliaAdsError, including parser
     * failures, is wrapped as UnKnown so subscribers see a single error type.
     */
    public Observable<AdData> loadAd(BaseRequest baseRequest) {
        return loadRequest(baseRequest)
                .map(response ->
                        zalneliaAdsParserFactory
                                .getZalneliaAdParser(baseRequest.getAdProvider())
                                .parseResponse(response, baseRequest.getAdType()))
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ZalneliaAdsError) {
                        return Observable.error(throwable);
                    } else {
                        return Observable.error(new ZalneliaAdsError(ErrorCodes.UnKnown, throwable.getMessage(), ZalneliaAds.ERROR_CONTEXT));
                    }
                });
    }

    /**
     * Applies the same error wrapping as loadAd but no parsing, so subscribers receive the
     * response body string as it arrived.
     */
    public Observable<String> sendTrackingInfo(TrackingRequest trackingRequest) {
        return loadRequest(trackingRequest)
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ZalneliaAdsError) {
                        return Observable.error(throwable);
                    } else {
                        return Observable.error(new ZalneliaAdsError(ErrorCodes.UnKnown, throwable.getMessage(), ZalneliaAds.ERROR_CONTEXT));
                    }
                });
    }

    /**
     * The Observable is cold, so each subscription makes a new HTTP call; subscribing twice sends
     * the request twice.
     */
    private Observable<String> loadRequest(final BaseRequest request) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    networkLogInterceptor.onRequest(request);
                    ZalneliaAdsHttpClient.Response response = zalneliaAdsHttpClient.makeRequestCall(request.getUrl());
                    // onNext runs downstream operators synchronously, so in loadAd the body is
                    // parsed before the response is logged.
                    if (response.isSuccessful()) {
                        emitter.onNext(response.getResponse());
                        networkLogInterceptor.onResponse(response.getResponseCode(), response.getResponse(), request);
                    } else {
                        // The failed response's exception message is logged and the exception
                        // itself is emitted. The public methods then wrap it unless it is already
                        // a ZalneliaAdsError.
                        networkLogInterceptor.onError(response.getResponseCode(), response.getException().getMessage(), request);
                        emitter.onError(response.getException());
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    networkLogInterceptor.onError(400, e.getMessage(), request);
                    emitter.onError(e);
                }
            }
        });
    }
}
