/*
 * Requests and shows the rewarded unit in setUp, then lets its 8 s VAST ad play either past the
 * third quartile or until an early close. Each test compares the ordered event names the bridge
 * sent back, and the first test also compares the reward payload. The event names keep their
 * "Rewaded" spelling, since they are compared exactly.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import support.AppTestSupport;

/** requestRewardVideo and showRewardVideo with a VAST ad (8 s) through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoJobsTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        startAppWithAds("{}");
        host.exec("ZalneliaAds", "requestRewardVideo", "{\"videoAdUnitId\":\"rewarded\"}");
        host.exec("ZalneliaAds", "showRewardVideo", null);
    }

    @Test
    public void playingPastTheThirdQuartileEarnsTheUnitsReward() throws Exception {
        // Waiting 9000 ms plays the whole 8 s ad; its third quartile falls at 8 × 0.75 = 6 s.
        host.waitFor(9000);

        assertEquals(Arrays.asList("RewadedVideoOnAdLoaded", "RewadedVideoOnAdDisplayed",
                "RewadedVideoOnUserRewardEarned", "RewadedVideoOnAdClosed"), events());
        // The reward event is the third result and carries the unit's amount, 25.
        assertEquals("{\"name\":\"RewadedVideoOnUserRewardEarned\",\"message\":{\"amount\":25}}",
                host.results.get(2).payload);
    }

    @Test
    public void closingBeforeTheThirdQuartileEarnsNoReward() throws Exception {
        // At 5500 ms the ad is still short of the third quartile at 6 s.
        host.waitFor(5500);
        host.click("vastCloseButton");
        // Waits a further 4000 ms after closing, so a late reward event would still be caught in
        // the list.
        host.waitFor(4000);

        assertEquals(Arrays.asList("RewadedVideoOnAdLoaded", "RewadedVideoOnAdDisplayed", "RewadedVideoOnAdClosed"), events());
    }
}
