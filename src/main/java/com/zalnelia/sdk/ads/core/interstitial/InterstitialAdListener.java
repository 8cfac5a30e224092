package com.zalnelia.sdk.ads.core.interstitial;

import com.zalnelia.sdk.ads.core.base.BaseAdListener;

/**
 * Listener for interstitial ad events; interstitials have only the base events.
 */
public abstract class InterstitialAdListener extends BaseAdListener {
}
