/*
 * Checks two mediation rules against a small config parsed here. The first is the order in which
 * the selector hands out adapters for an ad unit, including running out and reset. The second is
 * how the request factory maps a unit id to each network's own id, with a static unit passed as an
 * extra. The app is started in setUp, and the adapters registered for network ids 7 and 3 are
 * replaced in the test.
 */
package com.zalnelia.sdk.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.zalnelia.sdk.ads.config.models.BannerAdConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;
import com.zalnelia.sdk.ads.config.models.InterstitialAdConfig;
import com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig;
import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelector;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppTestSupport;

/** The mediation order with its fallback, and the mapping of ad unit ids by network. */
@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        startAppWithAds("{}");
    }

    /**
     * Unit "inter" lists network 7 before 3, with its own id on each, while unit "static" exists
     * only on network 3.
     */
    private static final String CONFIG = "{\"adNetworks\":[{\"id\":7,\"name\":\"AdMob\"},{\"id\":3,\"name\":\"ImproveDigital\"}],"
            + "\"zalneliaAdsConfigs\":[{\"adType\":\"Interstitial\",\"azAdUnitId\":\"inter\",\"priority\":[7,3],"
            + "\"adSources\":[{\"adUnitId\":\"admob-inter\",\"networkId\":7},{\"adUnitId\":\"id-inter\",\"networkId\":3}]},"
            + "{\"adType\":\"Interstitial\",\"azAdUnitId\":\"static\",\"priority\":[3],"
            + "\"adSources\":[{\"adUnitId\":\"id-static\",\"networkId\":3}]}]}";

    private ZalneliaSDKConfig config() {
        // The "adType" field picks the subclass each entry of zalneliaAdsConfigs is parsed into,
        // for example "Interstitial" gives InterstitialAdConfig.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(RuntimeTypeAdapterFactory.of(BaseAdConfig.class, "adType")
                .registerSubtype(BannerAdConfig.class, "Banner")
                .registerSubtype(InterstitialAdConfig.class, "Interstitial")
                .registerSubtype(RewardedVideoAdConfig.class, "RewardedVideo")).create();
        return gson.fromJson(CONFIG, ZalneliaSDKConfig.class);
    }

    @Test
    public void adaptersComeInPriorityOrderThenRunOut() {
        // Both adapters have the same class, so the test tells them apart by identity with
        // assertSame.
        MediationAdapter admob = new com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationAdapter();
        MediationAdapter improveDigital = new com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationAdapter();
        SDKDependencyProvider.setMediationAdapter(7, admob);
        SDKDependencyProvider.setMediationAdapter(3, improveDigital);

        MediationAdapterSelector selector = new MediationAdapterSelectorFactory(new LoggingUtilAds())
                .createWithAdUnitId("inter", config());
        // Before any adapter is handed out, the current network id is -1.
        assertEquals(-1, selector.getCurrentNetworkId());
        assertSame(admob, selector.getNextMediationAdapter());
        assertSame(improveDigital, selector.getNextMediationAdapter());
        // After the second adapter, the current id follows it to network 3.
        assertEquals(3, selector.getCurrentNetworkId());
        // Priority [7,3] has only two entries, so a third call returns null.
        assertNull(selector.getNextMediationAdapter());
        selector.reset();
        // reset starts again from the first priority entry.
        assertSame(admob, selector.getNextMediationAdapter());
    }

    @Test
    public void adUnitIdsAreMappedPerNetworkWithTheStaticOneAsExtra() {
        MediationInterstitialAdRequestFactory factory = new MediationInterstitialAdRequestFactory();
        // On network 3, "inter" maps to that network's id, and the second unit's mapped id goes
        // into the extras as staticPlacementId.
        MediationInterstitialAdRequest request = factory.createRequest(3, new String[]{"inter", "static"}, false, config());
        assertEquals("id-inter", request.getAdUnitId());
        assertEquals("id-static", request.getMediationExtras().getString("staticPlacementId"));
        // The same unit on network 7 maps to that network's id.
        assertEquals("admob-inter", factory.createRequest(7, new String[]{"inter"}, true, config()).getAdUnitId());
        // an ad unit the config lacks keeps its id on the primary network and has none elsewhere
        assertEquals("raw", factory.createRequest(3, new String[]{"raw"}, false, config()).getAdUnitId());
        // An unknown unit on network 7 gets an empty id.
        assertEquals("", factory.createRequest(7, new String[]{"raw"}, false, config()).getAdUnitId());
    }
}
