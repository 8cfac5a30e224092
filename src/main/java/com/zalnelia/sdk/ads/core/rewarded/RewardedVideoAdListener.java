package com.zalnelia.sdk.ads.core.rewarded;

import com.zalnelia.sdk.ads.core.base.BaseAdListener;

/**
 * Adds rewarded video events to the base listener; each has an empty default, so apps override
 * only what they need.
 */
public abstract class RewardedVideoAdListener extends BaseAdListener {

    /**
     * Called when ad video start.
     */
    public void onVideoStart() {
    }

    /**
     * Called when ad video complete.
     */
    public void onVideoCompleted(){

    }

    /**
     * Called when user reward received .
     */
    public void onUserRewardEarned(RewardItem rewardItem) {
    }
}
