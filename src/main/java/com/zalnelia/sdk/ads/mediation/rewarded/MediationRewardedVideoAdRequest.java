/*
 * Describes a rewarded video mediation request, carrying the reward amount as an int next to the
 * shared base fields and reporting REWARDED_VIDEO as its ad type.
 */
package com.zalnelia.sdk.ads.mediation.rewarded;

import android.os.Bundle;

import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.mediation.MediationAdRequest;

public class MediationRewardedVideoAdRequest extends MediationAdRequest {

    private int rewardedValue;

    public MediationRewardedVideoAdRequest(String adUnitId, Bundle extras, boolean testMode, int rewardedValue) {
        super(adUnitId, extras, testMode);
        this.rewardedValue = rewardedValue;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    public int getRewardedValue() {
        return rewardedValue;
    }
}
