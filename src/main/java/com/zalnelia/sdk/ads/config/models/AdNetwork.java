/*
 * Describes one configured ad network: a numeric id that AdSource network ids and lookups match
 * on, its AdProvider, and a third-party flag.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.providers.AdProvider;

public class AdNetwork {

  private int id;
  private AdProvider name;
  private boolean isThirdParty;

  public AdNetwork(int id, AdProvider name, boolean isThirdParty) {
    this.id = id;
    this.name = name;
    this.isThirdParty = isThirdParty;
  }

  public int getId() {
    return id;
  }

  public AdProvider getName() {
    return name;
  }

  public boolean isThirdParty() {
    return isThirdParty;
  }
}
