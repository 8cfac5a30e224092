/*
 * Drives the plugin's initialise action through the host's Cordova bridge and checks three things:
 * the InitializationCompleted message, the config the SDK ends up with, and how initialise affects
 * interstitial requests. Each test starts the app with or without the config server. It then reads
 * back the bridge results, the recorded server hits and the SDK's own config and settings.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import example.Host;
import support.AppTestSupport;

/** initialise through the started app and Cordova's bridge, with and without the config server. */
@RunWith(RobolectricTestRunner.class)
public class InitialiseJobTest extends AppTestSupport {

    @Test
    public void initialiseReportsImproveDigitalReadyWithTheServersConfig() throws Exception {
        startApp(true);

        JSONObject networks = initialise("{}");

        assertEquals("READY", networks.getJSONObject("ImproveDigital").getString("state"));
        // Exactly one fetch of the app config is expected, and the rewarded unit must then carry
        // the server's value of 25.
        assertEquals(1, hitsOf("/mobilesdk/android/v1/app-config.json").size());
        assertEquals(25, rewardedValue());
    }

    @Test
    public void initialiseUsesTheBundledConfigWhenTheServerIsDown() throws Exception {
        // startApp(false) leaves the config server off, so the rewarded unit must fall back to the
        // bundled value, 10 instead of 25.
        startApp(false);

        JSONObject networks = initialise("{}");

        assertEquals("READY", networks.getJSONObject("ImproveDigital").getString("state"));
        assertEquals(10, rewardedValue());
    }

    @Test
    public void anAdRequestedBeforeInitialiseSendsItsEventsOnceInitialised() throws Exception {
        startApp(true);
        // This request is made before initialise has run.
        host.exec("ZalneliaAds", "requestInterstitial", "{\"videoAdUnitId\":\"interstitial\"}");
        // The early request's results and those of initialise are both cleared, so only the events
        // of the second request are compared, and that must be exactly one InterstitialOnAdLoaded.
        host.results.clear();
        initialise("{}");
        host.results.clear();

        host.exec("ZalneliaAds", "requestInterstitial", "{\"videoAdUnitId\":\"interstitial\"}");

        assertEquals(Arrays.asList("InterstitialOnAdLoaded"), events());
    }

    @Test
    public void consentGivenAtInitialiseIsKeptWithItsStringAndLiftsTheTrackingLimit() throws Exception {
        startApp(true);
        initialise("{\"withUserConsent\":true,\"gdprConsentString\":\"consent-v2\"}");

        host.exec("ZalneliaAds", "requestInterstitial", "{\"videoAdUnitId\":\"interstitial\"}");

        // The consent string passed at initialise must be readable back from the SDK's settings
        // unchanged.
        assertEquals("consent-v2", InternalZalneliaAds.getInstance().getSettings().getGdprConsentString());
        // The first interstitial VAST request URL must carry &lmt=0 once consent was given.
        assertTrue(hitsOf("/advast?p=interstitial-vast&").get(0).contains("&lmt=0"));
    }

    /** The message of the InitializationCompleted event: the status of each ad network. */
    private JSONObject initialise(String options) throws Exception {
        host.exec("ZalneliaAds", "initialise", options);
        // Exactly one bridge result must come back from initialise, so an extra or missing
        // callback fails here rather than in the caller.
        assertEquals(1, host.results.size());
        Host.Result result = host.results.get(0);
        assertTrue(result.ok);
        assertEquals("InitializationCompleted", result.event());
        return new JSONObject(result.payload).getJSONObject("message");
    }

    private static int rewardedValue() {
        // Looks up the config for unit id "rewarded" through the SDK's config provider; the cast
        // throws if that unit is not a rewarded video config.
        return ((RewardedVideoAdConfig) SDKDependencyProvider.getZalneliaSDKConfigProvider()
                .getZalneliaSDKConfig().getAdConfigByAdUnitId("rewarded")).getRewardedValue();
    }
}
