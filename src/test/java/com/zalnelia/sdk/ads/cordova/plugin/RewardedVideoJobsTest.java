package com.zalnelia.sdk.ads.cordova.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import example.Host;
import standin.StandInServer;
import support.AppTestSupport;

/** requestRewardVideo and showRewardVideo with a VAST ad (8 s) through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoJobsTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        StandInServer.start();
        host = new Host(System.out).start();
        host.exec("ZalneliaAds", "initialise", "{}");
        host.exec("ZalneliaAds", "requestRewardVideo", "{\"videoAdUnitId\":\"rewarded\"}");
        host.exec("ZalneliaAds", "showRewardVideo", null);
        host.results.remove(0);
    }

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void playingPastTheThirdQuartileEarnsTheUnitsReward() throws Exception {
        host.waitFor(9000);

        assertEquals(Arrays.asList("RewadedVideoOnAdLoaded", "RewadedVideoOnAdDisplayed",
                "RewadedVideoOnUserRewardEarned", "RewadedVideoOnAdClosed"), events());
        assertEquals("{\"name\":\"RewadedVideoOnUserRewardEarned\",\"message\":{\"amount\":25}}",
                host.results.get(2).payload);
    }

    @Test
    public void closingBeforeTheThirdQuartileEarnsNoReward() throws Exception {
        host.waitFor(5500);
        host.click("vastCloseButton");
        host.waitFor(4000);

        assertEquals(Arrays.asList("RewadedVideoOnAdLoaded", "RewadedVideoOnAdDisplayed", "RewadedVideoOnAdClosed"), events());
    }

    private List<String> events() {
        return host.results.stream().map(Host.Result::event).collect(Collectors.toList());
    }
}
