/*
 * Describes an interstitial mediation request, which adds nothing to the shared base fields and
 * reports INTERSTITIAL as its ad type.
 */
package com.zalnelia.sdk.ads.mediation.interstitial;

import android.os.Bundle;

import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.mediation.MediationAdRequest;

public class MediationInterstitialAdRequest extends MediationAdRequest {
    public MediationInterstitialAdRequest(String adUnitId, Bundle extraParams, boolean testMode) {
        super(adUnitId, extraParams, testMode);
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }
}
