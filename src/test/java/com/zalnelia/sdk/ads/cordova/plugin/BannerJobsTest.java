/*
 * Drives the ad SDK's banner commands through a Cordova host and reads back the events it reports,
 * the server hits it makes and the scripts it runs. Each test starts a fresh app with debug mode
 * on, so the MRAID WebView's scripts reach the log that mraidScriptsRun reads. Image, HTML and
 * MRAID banners are covered, plus a BannerAdView declared in a layout, bad requests, and two
 * direct checks of MRAID classes.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnelia.sdk.ads.core.banner.BannerAdView;
import com.zalnelia.sdk.ads.mraid.MraidViewImpl;
import com.zalnelia.sdk.ads.mraid.internal.MraidHtmlProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import example.Host;
import support.AppTestSupport;

/** requestBanner, showBanner and hideBanner through Cordova's bridge; a BannerAdView in a layout. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobsTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        // debug mode: the SDK logs the scripts it runs in the MRAID WebView
        startAppWithAds("{\"isDebugModeEnabled\":true}");
    }

    @Test
    public void anImageBannerShowsAtItsPositionIsDisplayedAfterItsBurlAndHides() throws Exception {
        host.exec("ZalneliaAds", "requestBanner", "{\"adUnitId\":\"banner\",\"adSize\":\"BANNER\",\"position\":\"BOTTOM\"}");
        // host.waitFor lets the image load finish before events are read; the HTML and MRAID tests
        // instead step the page load by hand.
        host.waitFor(500);
        assertEquals(Arrays.asList("BannerOnReceiveAd"), events());
        BannerAdView banner = Host.find(host.top().getWindow().getDecorView(), BannerAdView.class);
        // A received banner stays GONE until showBanner, so receiving alone must not display it.
        assertEquals(View.GONE, banner.getVisibility());

        host.exec("ZalneliaAds", "showBanner", null);
        assertTrue(banner.isShown());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(Arrays.asList("BannerOnReceiveAd", "BannerOnDisplay"), events());
        // Exactly one burl hit by the time the banner is displayed.
        assertEquals(1, hitsOf("/burl?p=banner-image").size());

        host.exec("ZalneliaAds", "hideBanner", null);
        assertEquals("BannerOnHide", events().get(2));
        assertFalse(banner.isShown());
    }

    @Test
    public void anHtmlBannerIsReceivedOnceItsPageHasLoaded() throws Exception {
        host.exec("ZalneliaAds", "requestBanner", "{\"adUnitId\":\"banner-html\",\"adSize\":\"BANNER\",\"position\":\"TOP\"}");
        imageNotFound();
        // Until pageFinished the HTML banner reports no event; receipt waits on the page load.
        assertTrue(events().isEmpty());
        host.pageFinished();
        host.exec("ZalneliaAds", "showBanner", null);

        assertEquals(Arrays.asList("BannerOnReceiveAd", "BannerOnDisplay"), events());
        assertEquals(1, hitsOf("/burl?p=banner-html").size());
    }

    @Test
    public void anMraidBannerGetsReadyOnceShown() throws Exception {
        host.exec("ZalneliaAds", "requestBanner", "{\"adUnitId\":\"banner-mraid\",\"adSize\":\"BANNER\",\"position\":\"BOTTOM\"}");
        imageNotFound();
        host.pageFinished();
        // The MRAID ready event must not fire after the page load alone; it waits for showBanner.
        assertFalse(mraidScriptsRun().contains("mraid.fireEvent('ready');"));
        host.exec("ZalneliaAds", "showBanner", null);

        assertEquals(Arrays.asList("BannerOnReceiveAd", "BannerOnDisplay"), events());
        assertEquals(1, hitsOf("/burl?p=banner-mraid").size());
        List<String> scripts = mraidScriptsRun();
        int ready = scripts.indexOf("mraid.fireEvent('ready');");
        // ready must come after at least one earlier script, and setState('default') must be among
        // the scripts before it.
        assertTrue(ready > 0 && scripts.subList(0, ready).contains("mraid.setState('default');"));
    }

    @Test
    public void aBannerAdViewDeclaredInALayoutLoadsTheSameWay() throws Exception {
        // Inflates a layout holding a BannerAdView, which loads with no requestBanner call; its
        // events use the names onAdLoaded and onAdDisplayed.
        host.layout("banner_example");
        host.waitFor(500);

        assertEquals(Arrays.asList("onAdLoaded", "onAdDisplayed"), events());
        // The markup request carries width 320 and height 50.
        assertEquals(1, hitsOf("/adm?p=banner-image&w=320&h=50&").size());
        assertEquals(1, hitsOf("/burl?p=banner-image").size());
    }

    @Test
    public void badBannerRequestsFailToReceiveAnAd() throws Exception {
        // A missing adSize fails, and the payload carries the JSON error message.
        host.exec("ZalneliaAds", "requestBanner", "{\"adUnitId\":\"banner\",\"position\":\"BOTTOM\"}");
        // An unknown unit fails with errorCodes NoFill.
        host.exec("ZalneliaAds", "requestBanner", "{\"adUnitId\":\"no-such-unit\",\"adSize\":\"BANNER\",\"position\":\"BOTTOM\"}");
        // Position matching is case-sensitive: 'bottom' fails where 'BOTTOM' succeeds in the first
        // test.
        host.exec("ZalneliaAds", "requestBanner", "{\"adUnitId\":\"banner\",\"adSize\":\"BANNER\",\"position\":\"bottom\"}");

        assertEquals(Arrays.asList("BannerOnFailedToReceiveAd", "BannerOnFailedToReceiveAd", "BannerOnFailedToReceiveAd"), events());
        assertEquals("{\"name\":\"BannerOnFailedToReceiveAd\",\"message\":\"No value for adSize\"}", host.results.get(0).payload);
        assertTrue(host.results.get(1).payload.contains("\"errorCodes\":\"NoFill\""));
        // Only one of the three requests reaches the markup endpoint; the other two fail without a
        // markup request.
        assertEquals(1, hitsOf("/adm").size());
    }

    @Test
    public void mraidMarkupWhoseHeadHasAttributesGetsTheMraidEnvironment() {
        // The head tag has an attribute, so the MRAID environment script must go after the full
        // opening tag, not after a bare <head>.
        String html = MraidHtmlProcessor.processAdHtml(
                "<html><head lang=\"en\"><script src=\"mraid.js\"></script></head><body>ad</body></html>");

        assertTrue(html.contains("<head lang=\"en\">\n<script>\nwindow.MRAID_ENV"));
    }

    @Test
    public void anMraidViewMadeWithTheApplicationContextCanBeLaidOut() {
        // Built with the application context rather than an Activity; laying it out must still put
        // its content at the top.
        MraidViewImpl view = new MraidViewImpl(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 320, 50);

        assertEquals(0, view.getContentViewTop());
    }

    /** The scripts the ad SDK ran in its MRAID WebView, as its debug log records them. */
    private static List<String> mraidScriptsRun() {
        // Keeps only the log lines with the 'evaluating js: ' prefix and strips it, giving the
        // scripts in the order they were logged.
        return ShadowLog.getLogsForTag("ZalneliaAds").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("evaluating js: "))
                .map(msg -> msg.substring("evaluating js: ".length())).collect(Collectors.toList());
    }
}
