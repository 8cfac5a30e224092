/*
 * Pairs a network id with that network's ad unit id. It has no setters, so it is filled by Gson.
 */
package com.zalnelia.sdk.ads.config.models;

public class AdSource {
  private String adUnitId;
  private int networkId;

  public String getAdUnitId() {
    return adUnitId;
  }

  public int getNetworkId() {
    return networkId;
  }
}
