/*
 * Interstitial ad config that differs from the base only by reporting AdType.INTERSTITIAL.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdType;

public class InterstitialAdConfig extends BaseAdConfig {
  @Override AdType getAdType() {
    return AdType.INTERSTITIAL;
  }
}
