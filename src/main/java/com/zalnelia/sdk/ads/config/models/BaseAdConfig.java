/*
 * Common shape of a per-unit ad config: the ad unit id read from the JSON key azAdUnitId, a list
 * of integer priorities and the ad sources. Subclasses supply only the ad type.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class BaseAdConfig {

  @SerializedName("azAdUnitId") private String adUnitId;
  private List<Integer> priority;
  private List<AdSource> adSources;

  public String getAdUnitId() {
    return adUnitId;
  }

  public List<Integer> getPriorityList() {
    return priority;
  }

  public List<AdSource> getAdSources() {
    return adSources;
  }

  /**
   * A linear scan that returns the unit id of the first source whose network id matches. It
   * returns an empty string rather than null when none matches.
   */
  public String getAdSourceAdUnitIdByNetworkId(int networkId) {
    for (AdSource adSource : adSources) {
      if (adSource.getNetworkId() == networkId) {
        return adSource.getAdUnitId();
      }
    }
    return "";
  }

  abstract AdType getAdType();
}
