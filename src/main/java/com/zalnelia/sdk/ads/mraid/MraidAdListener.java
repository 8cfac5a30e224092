package com.zalnelia.sdk.ads.mraid;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Events of an MRAID ad driven by a {@link MraidController}.
 */
public interface MraidAdListener {

    /**
     * Hands over the loaded view so the receiver can place and show it.
     */
    void onMraidAdLoaded(MraidView mraidView);

    void onMraidAdError(ZalneliaAdsError zalneliaAdsError);

    void onMraidAdClicked();
}
