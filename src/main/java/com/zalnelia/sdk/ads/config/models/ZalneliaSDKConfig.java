/*
 * Root of the parsed SDK config: the ad unit configs (JSON key zalneliaAdsConfigs), the banner
 * refresh rate and the ad networks. Linear lookups run over those lists.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.providers.AdProvider;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZalneliaSDKConfig {

  @SerializedName("zalneliaAdsConfigs") private List<BaseAdConfig> adConfigs;
  private int bannerRefreshRate;
  private List<AdNetwork> adNetworks;

  public int getBannerRefreshRate() {
    return bannerRefreshRate;
  }

  /**
   * Returns the first config whose unit id equals the argument. It returns null when none matches
   * or when the list was absent from the JSON.
   */
  public BaseAdConfig getAdConfigByAdUnitId(String adUnitId) {
    if (adConfigs != null) {
      for (BaseAdConfig adConfig : adConfigs) {
        if (adConfig.getAdUnitId().equals(adUnitId)) {
          return adConfig;
        }
      }
    }
    return null;
  }

  public AdNetwork getAdNetworkById(int networkId) {
    for (AdNetwork adNetwork : adNetworks) {
      if (adNetwork.getId() == networkId) {
        return adNetwork;
      }
    }
    return null;
  }

  public List<AdNetwork> getAdNetworks() {
    return adNetworks;
  }

  /**
   * Returns the first network whose provider is IMPROVE_DIGITAL, or null when there is none.
   */
  public AdNetwork getDefaultNetwork() {
    for (AdNetwork adNetwork : adNetworks) {
      if (adNetwork.getName() == AdProvider.IMPROVE_DIGITAL) {
        return adNetwork;
      }
    }
    return null;
  }

  /**
   * Uses the same provider test as getDefaultNetwork. For example, with networks {1:
   * IMPROVE_DIGITAL, 2: another provider}, id 1 gives true, while id 2 or an unknown id gives
   * false.
   */
  public boolean isPrimaryNetwork(int adNetworkId){
    for (AdNetwork adNetwork : adNetworks) {
      if (adNetwork.getId() == adNetworkId && adNetwork.getName() == AdProvider.IMPROVE_DIGITAL) {
        return true;
      }
    }
    return false;
  }

  public void setAdConfigs(List<BaseAdConfig> adConfigs) {
    this.adConfigs = adConfigs;
  }

  public List<BaseAdConfig> getAdConfigs() {
    return adConfigs;
  }
}
