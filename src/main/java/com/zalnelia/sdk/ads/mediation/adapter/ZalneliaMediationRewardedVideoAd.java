/*
 * Loads a rewarded video ad for the mediation layer and starts the shared ad activity to play it.
 * requestRewardedVideo checks the unit id, saves the reward value from the request and fetches
 * VAST data on the io scheduler, then reports the result on the main thread. show hands this
 * object to ZalneliaAdsActivity through a static setter and passes the reward value as an Intent
 * extra. Failures reach the listener as copies made with this class's error context, and destroy
 * clears the listener and the data.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.core.ui.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAd;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

/**
 * This class uses Zalnelia SDK logic to request a rewarded video ad.
 * Once a request is made the rendering code is not placed in this class.
 */
public class ZalneliaMediationRewardedVideoAd implements MediationRewardedVideoAd {

    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationRewardedAd";
    private MediationRewardedVideoListener mediationRewardedVideoListener;
    private final ZalneliaAdsApiClient zalneliaAdsApiClient;
    private AdData adData;
    /**
     * Taken from the request and later read only by show; it keeps its default of 0 if no request
     * got past the unit id check.
     */
    private int rewardedValue;
    private final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;

    public ZalneliaMediationRewardedVideoAd(MediationRewardedVideoListener mediationRewardedVideoListener,
                                           ZalneliaAdsApiClient zalneliaAdsApiClient,
                                           ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers) {
        this.mediationRewardedVideoListener = mediationRewardedVideoListener;
        this.zalneliaAdsApiClient = zalneliaAdsApiClient;
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
    }

    /**
     * Unlike the interstitial, no Activity check is made here, so any context is used for the
     * request.
     */
    public void requestRewardedVideo(Context context, MediationRewardedVideoAdRequest request) {
        if (request.getAdUnitId() == null) {
            onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullPlacementId,
                    "Failed to request banner with invalid adUnitId: null", ERROR_CONTEXT));
            return;
        }

        // Saved at request time because show, which runs later, puts it into the Intent.
        rewardedValue = request.getRewardedValue();

        // A VAST request with no size; if it fails there is no fallback request.
        final ImproveDigitalRequest adDataRequest = new ImproveDigitalRequest(context,
                request.getAdUnitId(), AdType.REWARDED_VIDEO,
                RequestType.VAST, null, null);

        zalneliaAdsApiClient.loadAd(adDataRequest)
                .subscribeOn(zalneliaAdsRxSchedulers.io())
                .observeOn(zalneliaAdsRxSchedulers.mainThread())
                .subscribe(adData -> {
                    // The data is stored even if destroy has already cleared the listener.
                    this.adData = adData;

                    if (mediationRewardedVideoListener != null) {
                        mediationRewardedVideoListener.onAdLoaded(this);
                    }
                }, throwable -> onAdFailedToLoad((ZalneliaAdsError) throwable));
    }

    @Override
    public void show(Context context) {
        // The ad is registered through a static setter before startActivity, so the activity is
        // started only after the registration is made.
        ZalneliaAdsActivity.setRewardedVideoAd(this);

        final Intent intent = new Intent(context, ZalneliaAdsActivity.class);
        intent.putExtra("adType", "rewardedVideo");
        intent.putExtra("provider", AdProvider.IMPROVE_DIGITAL.toString());
        // The reward value goes as an int extra under the key rewardedValue, next to the ad type
        // and provider extras.
        intent.putExtra("rewardedValue", rewardedValue);

        // FLAG_ACTIVITY_NEW_TASK lets show start the activity from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void destroy() {
        // prevent calling listener callbacks if destroyed
        mediationRewardedVideoListener = null;
        // prevent memory leak
        adData = null;
    }

    public AdData getAdData() {
        return adData;
    }

    public MediationRewardedVideoListener getAdListener() {
        return mediationRewardedVideoListener;
    }

    /**
     * The listener gets adError.copy with null as the first two arguments and ERROR_CONTEXT as the
     * third, not the original error object. Nothing is sent after destroy.
     */
    public void onAdFailedToLoad(ZalneliaAdsError adError) {
        if (mediationRewardedVideoListener != null) {
            mediationRewardedVideoListener.onAdFailedToLoad(adError.copy(null, null,
                    ERROR_CONTEXT), this);
        }
    }

    /**
     * Display failures are copied with this class's ERROR_CONTEXT in the same way before reaching
     * the listener.
     */
    public void onAdFailedToDisplay(ZalneliaAdsError adError) {
        if (mediationRewardedVideoListener != null) {
            mediationRewardedVideoListener.onAdFailedToDisplay(adError.copy(null, null,
                    ERROR_CONTEXT));
        }
    }
}
