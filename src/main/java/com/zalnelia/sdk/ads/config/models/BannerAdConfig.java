/*
 * Banner ad config that differs from the base only by reporting AdType.BANNER.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdType;

public class BannerAdConfig extends BaseAdConfig {
  @Override AdType getAdType() {
    return AdType.BANNER;
  }
}
