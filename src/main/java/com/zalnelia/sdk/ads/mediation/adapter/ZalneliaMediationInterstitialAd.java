/*
 * Loads an interstitial ad's data for the mediation layer and later starts the shared ad activity
 * to show it. requestInterstitialAd checks the context and unit id, then asks for a VAST
 * interstitial; if that fails, it tries once more with a static placement id from the mediation
 * extras. The loaded data stays in this object. show hands this object to ZalneliaAdsActivity
 * through a static setter before starting that activity. The public getters and on methods forward
 * display, failure, click and close events to the mediation listener, and destroy clears the
 * listener so those forwards do nothing.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.core.ui.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAd;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

import io.reactivex.Observable;

/**
 * This class uses Zalnelia SDK logic to request an interstitial ad.
 * Interstitial ads require an activity so once a request is made
 * the rendering code is not placed in this class.
 */
public class ZalneliaMediationInterstitialAd implements MediationInterstitialAd {

    /**
     * Passed as the context argument of errors created by the checks in requestInterstitialAd.
     */
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationInterstitialAd";
    private MediationInterstitialAdListener mediationInterstitialAdListener;
    private final ZalneliaAdsApiClient zalneliaAdsApiClient;
    /**
     * Set when a load succeeds; read through getAdData and isStatic, and cleared by destroy.
     */
    private AdData adData;
    private final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;

    public ZalneliaMediationInterstitialAd(MediationInterstitialAdListener mediationInterstitialAdListener,
                                          ZalneliaAdsApiClient zalneliaAdsApiClient,
                                          ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers) {
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        this.mediationInterstitialAdListener = mediationInterstitialAdListener;
        this.zalneliaAdsApiClient = zalneliaAdsApiClient;
    }

    /**
     * There is no destroyed flag here, so a request made after destroy still runs, but its results
     * reach no listener because the listener is null.
     */
    public void requestInterstitialAd(Context context, MediationInterstitialAdRequest request) {
        if (!(context instanceof Activity)) {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (request.getAdUnitId() == null) {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NullPlacementId,
                    "Failed to request banner with invalid adUnitId: null", ERROR_CONTEXT));
            return;
        }

        // The first attempt is a VAST request with no size.
        final ImproveDigitalRequest adDataRequest = new ImproveDigitalRequest(context, request.getAdUnitId(), AdType.INTERSTITIAL,
                RequestType.VAST, null, null);

        // if the VAST request fails, fall back to a static placement when one is given in the extras
        zalneliaAdsApiClient.loadAd(adDataRequest).subscribeOn(zalneliaAdsRxSchedulers.io())
                .onErrorResumeNext(throwable -> {
                    // The extras are read only inside the error handler, so they matter only when
                    // the VAST load fails.
                    Bundle mediationExtras = request.getMediationExtras();
                    final String staticPlacementId = (mediationExtras == null)?
                            null: mediationExtras.getString("staticPlacementId");

                    // Without a fallback id, the subscriber gets the original VAST error
                    // unchanged.
                    if (staticPlacementId == null) {
                        return Observable.error(throwable);
                    }
                    // The fallback is a STATIC interstitial request. For example, if the VAST load
                    // fails and the extras hold staticPlacementId, exactly one more request is
                    // made, and if that also fails, the subscriber sees its error rather than the
                    // VAST error.
                    final ImproveDigitalRequest staticAdDataRequest =
                            new ImproveDigitalRequest(context, staticPlacementId, AdType.INTERSTITIAL, RequestType.STATIC, null, null);
                    return zalneliaAdsApiClient.loadAd(staticAdDataRequest);
                })
                .observeOn(zalneliaAdsRxSchedulers.mainThread())
                .subscribe(adData -> {
                    // The data is stored even if destroy has already cleared the listener.
                    this.adData = adData;

                    if (this.mediationInterstitialAdListener != null) {
                        this.mediationInterstitialAdListener.onAdLoaded(this);
                    }
                }, throwable -> sendLoadError((ZalneliaAdsError) throwable));
    }

    /**
     * The shared failure path for the checks and the load; it drops the error once the listener
     * has been cleared.
     */
    private void sendLoadError(ZalneliaAdsError error) {
        if (this.mediationInterstitialAdListener != null) {
            this.mediationInterstitialAdListener.onAdFailedToLoad(error, this);
        }
    }

    @Override
    public void show(Context context) {
        // The ad is registered through a static setter before startActivity, so the activity is
        // started only after the registration is made.
        ZalneliaAdsActivity.setInterstitialAd(this);

        // start activity
        final Intent intent = new Intent(context, ZalneliaAdsActivity.class);
        // The activity gets the ad type string and the provider name as Intent extras.
        intent.putExtra("adType", "interstitial");
        intent.putExtra("provider", AdProvider.IMPROVE_DIGITAL.toString());

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, so show works with any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void destroy() {
        // prevent calling listener callbacks if destroyed
        mediationInterstitialAdListener = null;
        // prevent memory leak
        adData = null;
    }

    /**
     * Null before a load succeeds and after destroy.
     */
    public AdData getAdData() {
        return adData;
    }

    public MediationInterstitialAdListener getAdListener() {
        return mediationInterstitialAdListener;
    }

    /**
     * Each forwarding method sends to the listener this ad was built with, and does nothing once
     * destroy has set it to null.
     */
    public void onAdFailedToLoad(ZalneliaAdsError adError) {
        if (mediationInterstitialAdListener != null) {
            mediationInterstitialAdListener.onAdFailedToLoad(adError, this);
        }
    }

    public void onAdDisplayed() {
        if (mediationInterstitialAdListener != null) {
            mediationInterstitialAdListener.onAdDisplayed();
        }
    }

    public void onAdFailedToDisplay(ZalneliaAdsError adError) {
        if (mediationInterstitialAdListener != null) {
            mediationInterstitialAdListener.onAdFailedToDisplay(adError);
        }
    }

    public void onAdLeftApplication() {
        if (mediationInterstitialAdListener != null) {
            mediationInterstitialAdListener.onAdLeftApplication();
        }
    }

    public void onAdClosed() {
        if (mediationInterstitialAdListener != null) {
            mediationInterstitialAdListener.onAdClosed();
        }
    }

    /**
     * True only when the loaded data's type is image or html. It reads adData without a null
     * check, so it needs a successful load and must not be called after destroy.
     */
    public boolean isStatic() {
        return adData.getType().equals("image") ||
                adData.getType().equals("html");
    }
}
