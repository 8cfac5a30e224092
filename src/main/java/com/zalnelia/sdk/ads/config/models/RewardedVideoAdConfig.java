/*
 * Rewarded video ad config that reports AdType.REWARDED_VIDEO and carries a rewardedValue read
 * from the config JSON.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdType;

public class RewardedVideoAdConfig extends BaseAdConfig {

  private int rewardedValue;

  @Override AdType getAdType() {
    return AdType.REWARDED_VIDEO;
  }

  public int getRewardedValue() {
    return rewardedValue;
  }
}
