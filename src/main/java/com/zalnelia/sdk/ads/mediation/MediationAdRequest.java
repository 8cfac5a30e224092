/*
 * Base class for mediation ad requests. It stores the ad unit id, the per-network extras Bundle
 * and the test-ad flag given at construction, and each subclass reports its own ad type.
 */
package com.zalnelia.sdk.ads.mediation;

import android.os.Bundle;

import com.zalnelia.sdk.ads.core.request.AdType;

public abstract class MediationAdRequest {
    protected Bundle mediationExtras;
    protected boolean isTestAd;
    protected String adUnitId;

    public abstract AdType getAdType();

    /**
     * @param isTestAd If true a test ad will be sent by the ad source
     */
    public MediationAdRequest(String adUnitId, Bundle mediationExtras, boolean isTestAd) {
        // Stores the values exactly as passed. The Bundle is kept by reference, so later changes
        // to it are seen through `getMediationExtras`.
        this.mediationExtras = mediationExtras;
        this.isTestAd = isTestAd;
        this.adUnitId = adUnitId;
    }

    public boolean isTestAd() {
        return isTestAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

}
