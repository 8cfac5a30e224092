package com.zalnelia.sdk.ads.mediation.rewarded;

import com.zalnelia.sdk.ads.core.rewarded.RewardItem;
import com.zalnelia.sdk.ads.mediation.MediationAdListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Receives the load result of a mediated rewarded video, the shared display events, and the video
 * and reward events.
 */
public interface MediationRewardedVideoListener extends MediationAdListener {

    void onAdLoaded(MediationRewardedVideoAd ad);

    void onAdFailedToLoad(ZalneliaAdsError zalneliaAdsError, MediationRewardedVideoAd ad);

    void onVideoStart();

    void onVideoCompleted();

    /**
     * Grant the reward on this call; onVideoCompleted carries no RewardItem.
     */
    void onUserRewardEarned(RewardItem rewardItem);
}
