package com.zalnelia.sdk.ads.mediation.interstitial;

import android.content.Context;

/**
 * An interstitial loaded by a mediation adapter, ready to be shown.
 */
public interface MediationInterstitialAd {

    /**
     * Needs a Context to start the full-screen ad from; call it only after onAdLoaded.
     */
    void show(Context context);

    void destroy();
}
