/*
 * Builds interstitial mediation requests, mapping each given ad unit id through the base factory's
 * lookup for the chosen network and SDK config.
 */
package com.zalnelia.sdk.ads.mediation.interstitial;

import android.os.Bundle;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.mediation.MediationAdRequestFactory;

public class MediationInterstitialAdRequestFactory extends MediationAdRequestFactory {

   public MediationInterstitialAdRequest createRequest(int adNetworkId, String[] adUnitIds, boolean testMode, ZalneliaSDKConfig zalneliaSDKConfig) {
        //a second ad unit id, if given, is passed on as the static placement id.

        String adUnitId = getMappedAdUnitId(adNetworkId, adUnitIds[0], zalneliaSDKConfig);
        // adUnitIds needs at least one element, since index 0 is read unconditionally; ids past
        // the second are ignored, and with a single id the extras bundle stays null.
        Bundle extras = null;
        if (adUnitIds.length > 1) {
            String fallbackAdUnitId = getMappedAdUnitId(adNetworkId, adUnitIds[1], zalneliaSDKConfig);
            extras = new Bundle();
            extras.putString("staticPlacementId", fallbackAdUnitId);
        }
        if (testMode) {
          return new MediationInterstitialAdRequest(adUnitId, extras, true);
        } else {
           return new MediationInterstitialAdRequest(adUnitId, extras, false);
        }
    }
}
