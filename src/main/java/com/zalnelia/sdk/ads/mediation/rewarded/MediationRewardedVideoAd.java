package com.zalnelia.sdk.ads.mediation.rewarded;

import android.content.Context;

/**
 * A rewarded video loaded by a mediation adapter, ready to be shown.
 */
public interface MediationRewardedVideoAd {

    /**
     * Needs a Context to start the video from; call it only after onAdLoaded.
     */
    void show(Context context);

    void destroy();
}
