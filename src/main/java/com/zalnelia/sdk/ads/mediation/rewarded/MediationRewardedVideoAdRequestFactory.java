/*
 * Builds rewarded video mediation requests: the ad unit id is mapped for the target network, and
 * the reward amount is read from the SDK config.
 */
package com.zalnelia.sdk.ads.mediation.rewarded;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;
import com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig;
import com.zalnelia.sdk.ads.mediation.MediationAdRequestFactory;

public class MediationRewardedVideoAdRequestFactory extends MediationAdRequestFactory {


    public MediationRewardedVideoAdRequest createRequest(int adNetworkId, String adUnitId, boolean testMode, ZalneliaSDKConfig zalneliaSDKConfig) {

        String mappedAdUnitId = getMappedAdUnitId(adNetworkId, adUnitId, zalneliaSDKConfig);
        // The reward is looked up by the caller's unmapped id, not the mapped one, and requests
        // built here never carry extras.
        int rewardedValue = getRewardedValue(adUnitId, zalneliaSDKConfig);
        if (testMode) {
            return new MediationRewardedVideoAdRequest(mappedAdUnitId, null, true, rewardedValue);
        } else {
            return new MediationRewardedVideoAdRequest(mappedAdUnitId, null, false, rewardedValue);
        }
    }

    private int getRewardedValue(String adUnitId, ZalneliaSDKConfig zalneliaSDKConfig) {
        // Yields 0 when no config exists for the id or when it is not a rewarded video config,
        // since instanceof is false for null.
        BaseAdConfig baseAdConfig = zalneliaSDKConfig.getAdConfigByAdUnitId(adUnitId);
        if (baseAdConfig instanceof RewardedVideoAdConfig) {
            return ((RewardedVideoAdConfig)baseAdConfig).getRewardedValue();
        }
        return 0;

    }
}
