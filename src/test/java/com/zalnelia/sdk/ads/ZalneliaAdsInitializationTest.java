package com.zalnelia.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnelia.sdk.ads.initialization.InitializationStatus;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ZalneliaAdsInitializationTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void initializeReportsImproveDigitalReadyFromTheBundledConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<InitializationStatus> status = new AtomicReference<>();

        // the config server is not running: the bundled default_zalnelia_sdk_config.json is used
        standin.StandInServer.stop();
        ZalneliaAds.initialize(activity, null, status::set);

        assertTrue(AppTestSupport.pumpUntil(() -> status.get() != null));
        assertTrue(ZalneliaAds.isInitialized());
        JsonObject networks = new Gson().toJsonTree(status.get().getAdNetworkStatusMap()).getAsJsonObject();
        assertEquals("READY", networks.getAsJsonObject("ImproveDigital").get("state").getAsString());
        assertEquals(10, ((com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig) SDKDependencyProvider
                .getZalneliaSDKConfigProvider().getZalneliaSDKConfig().getAdConfigByAdUnitId("rewarded")).getRewardedValue());
    }

    @Test
    public void initializeRejectsAContextThatIsNotAnActivity() {
        try {
            ZalneliaAds.initialize(org.robolectric.RuntimeEnvironment.getApplication(), null, status -> { });
            throw new AssertionError("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            assertEquals("Context needs to be of Activity type", expected.getMessage());
        }
    }
}
