/*
 * Exercises the interstitial request and show actions end to end, from the bridge call through the
 * ad activity to the close button. It covers a VAST video unit, a static image and an HTML page
 * used as fallback when the video unit has no fill, and the failure paths for no fill, a missing
 * unit id and a show with nothing loaded. Each test checks the ordered event names sent back, the
 * server hits recorded by path prefix, and whether the ad activity is on top. One test drives
 * InterstitialAd directly, bypassing the bridge.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalnelia.sdk.ads.core.interstitial.InterstitialAd;
import com.zalnelia.sdk.ads.core.interstitial.InterstitialAdListener;
import com.zalnelia.sdk.ads.core.ui.ZalneliaAdsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.AppTestSupport;

/** requestInterstitial and showInterstitial through the started app and Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialJobsTest extends AppTestSupport {

    /**
     * The video unit here gets no fill, so the static image unit is what actually loads and shows.
     */
    private static final String IMAGE_WITH_FALLBACK =
            "{\"videoAdUnitId\":\"interstitial-nofill\",\"staticAdUnitId\":\"interstitial-image\"}";

    @Before
    public void setUp() throws Exception {
        // Every test starts from an app already started with ads and initialised with empty
        // options.
        startAppWithAds("{}");
    }

    @Test
    public void aVideoUnitAloneShowsItsVastAdUntilClosed() throws Exception {
        host.exec("ZalneliaAds", "requestInterstitial", "{\"videoAdUnitId\":\"interstitial\"}");
        host.exec("ZalneliaAds", "showInterstitial", null);
        // Showing must put the ad activity on top straight away, before any waiting.
        assertTrue(host.top() instanceof ZalneliaAdsActivity);
        // Waits 6000 ms so the close button can be clicked.
        host.waitFor(6000);
        host.click("vastCloseButton");

        assertEquals(Arrays.asList("InterstitialOnAdLoaded", "InterstitialOnAdDisplayed", "InterstitialOnAdClosed"), events());
        // One VAST request for the unit is expected; a second load would show up as a second hit.
        assertEquals(1, hitsOf("/advast?p=interstitial-vast&").size());
        assertFalse(host.top() instanceof ZalneliaAdsActivity);
    }

    @Test
    public void aStaticFallbackImageIsDisplayedWithItsBurlAndClosesAfterTheCountdown() throws Exception {
        host.exec("ZalneliaAds", "requestInterstitial", IMAGE_WITH_FALLBACK);
        host.exec("ZalneliaAds", "showInterstitial", null);
        host.waitFor(6000);
        host.click("staticImageCloseButton");

        assertEquals(Arrays.asList("InterstitialOnAdLoaded", "InterstitialOnAdDisplayed", "InterstitialOnAdClosed"), events());
        // The no-fill video attempt still makes its one VAST request, under the placement the test
        // expects for that unit, before the static unit is requested.
        assertEquals(1, hitsOf("/advast?p=unknown-placement&").size());
        assertEquals(1, hitsOf("/adm?p=interstitial-image&").size());
        // The burl of the shown image must be hit exactly once when it is displayed.
        assertEquals(1, hitsOf("/burl?p=interstitial-image").size());
        assertFalse(host.top() instanceof ZalneliaAdsActivity);
    }

    @Test
    public void aClickOnTheImageLeavesTheApplication() throws Exception {
        host.exec("ZalneliaAds", "requestInterstitial", IMAGE_WITH_FALLBACK);
        host.exec("ZalneliaAds", "showInterstitial", null);
        // A short wait of 500 ms is enough here, since the image is clicked rather than closed.
        host.waitFor(500);
        host.click("staticImageView");

        // Index 2 follows Loaded and Displayed, so leaving the application is the third event.
        assertEquals("InterstitialOnAdLeavingApplication", events().get(2));
        // The click must leave through an outside intent whose data is the click URL of the image
        // unit.
        assertEquals("https://ad.360yield.com/click?p=interstitial-image", host.outsideIntents.get(0).getDataString());
    }

    @Test
    public void anHtmlAdIsDisplayedOnceItsPageHasLoaded() throws Exception {
        host.exec("ZalneliaAds", "requestInterstitial",
                "{\"videoAdUnitId\":\"interstitial-nofill\",\"staticAdUnitId\":\"interstitial-html\"}");
        host.exec("ZalneliaAds", "showInterstitial", null);
        // Until the page has loaded, only the loaded event has been sent; display waits for the
        // page.
        assertEquals(Arrays.asList("InterstitialOnAdLoaded"), events());
        // The image load is made to fail before the page-finished callbacks.
        imageNotFound();
        // Two page-finished callbacks are delivered before the ad counts as displayed.
        host.pageFinished();
        host.pageFinished();
        host.waitFor(6000);
        host.click("htmlCloseButton");

        assertEquals(Arrays.asList("InterstitialOnAdLoaded", "InterstitialOnAdDisplayed", "InterstitialOnAdClosed"), events());
        assertEquals(1, hitsOf("/burl?p=interstitial-html").size());
    }

    @Test
    public void noFillWithoutAFallbackFailsToLoad() throws Exception {
        host.exec("ZalneliaAds", "requestInterstitial", "{\"videoAdUnitId\":\"interstitial-nofill\"}");

        // With no fallback unit, no fill ends in a single failed-to-load event.
        assertEquals(Arrays.asList("InterstitialOnAdFailedToLoad"), events());
        assertFalse(host.results.get(0).ok);
        assertTrue(host.results.get(0).payload.contains("\"errorCodes\":\"NoFill\""));
        // No /adm request is made, since there is no static unit to fall back to.
        assertTrue(hitsOf("/adm").isEmpty());
    }

    @Test
    public void aMissingVideoAdUnitIdFailsToLoad() throws Exception {
        host.exec("ZalneliaAds", "requestInterstitial", "{\"staticAdUnitId\":\"interstitial-image\"}");

        assertEquals(1, host.results.size());
        assertFalse(host.results.get(0).ok);
        // The payload carries the JSON exception's own message for the missing key.
        assertEquals("{\"name\":\"InterstitialOnAdFailedToLoad\",\"message\":\"No value for videoAdUnitId\"}",
                host.results.get(0).payload);
        // Nothing matching /ad may be requested when the options cannot be read.
        assertTrue(hitsOf("/ad").isEmpty());
    }

    @Test
    public void anAdShownFromItsLoadedCallbackStillClosesWhenTheNextOneHasLoaded() throws Exception {
        Activity main = host.top();
        List<String> seen = new ArrayList<>();
        // A one-element array holds the ad, so the anonymous listener can reach the object it is
        // being passed to.
        InterstitialAd[] ad = new InterstitialAd[1];
        ad[0] = new InterstitialAd("interstitial", new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                seen.add("loaded");
                // Only the first load shows the ad; the second load, made while it is on screen,
                // just records "loaded".
                if (seen.size() == 1) {
                    ad[0].show();
                }
            }

            @Override
            public void onAdClosed() {
                seen.add("closed");
            }
        });
        ad[0].load(main);
        host.settle();
        // After the first load settles, the ad activity must already be on top, shown from inside
        // onAdLoaded.
        assertTrue(host.top() instanceof ZalneliaAdsActivity);
        // Loads again while the first ad is still on screen.
        ad[0].load(main);
        host.waitFor(6000);
        host.click("vastCloseButton");

        // The close must still arrive after the second load, and it arrives exactly once.
        assertEquals(Arrays.asList("loaded", "loaded", "closed"), seen);
        // Showing afterwards must display the second loaded ad.
        ad[0].show();
        host.settle();
        assertTrue(host.top() instanceof ZalneliaAdsActivity);
    }

    @Test
    public void theAdActivityStartedWithoutExtrasFinishes() {
        // The ad activity started with no extras must finish itself at once.
        assertTrue(Robolectric.buildActivity(ZalneliaAdsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void showingBeforeAnyRequestFailsToDisplay() throws Exception {
        host.exec("ZalneliaAds", "showInterstitial", null);

        // Showing with nothing requested sends a single failed-to-display event and starts no ad
        // activity.
        assertEquals(Arrays.asList("InterstitialOnAdFailedToDisplay"), events());
        assertFalse(host.results.get(0).ok);
        assertFalse(host.top() instanceof ZalneliaAdsActivity);
    }
}
