/*
 * Feeds raw ad server answers to ImproveDigitalAdsParser and checks which error code each bad
 * answer raises, with NoFill expected only for NO_AD together with a subErrorCode. A second test
 * reads the price of a well-formed HTML answer through ImproveDigitalResponse directly.
 */
package com.zalnelia.sdk.ads.providers.improvedigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppTestSupport;

/** The Improve Digital answers the ad jobs rest on: each error code. */
@RunWith(RobolectricTestRunner.class)
public class ImproveDigitalAdsParserTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        startAppWithAds("{}");
    }

    /**
     * Built when the test instance is constructed, before setUp has started the app.
     */
    private final ImproveDigitalAdsParser parser = new ImproveDigitalAdsParser();
    private static final String PRICED = "\"price\":1,\"currency\":\"EUR\",\"cid\":\"c\",\"crid\":\"r\"";

    @Test
    public void noAdIsNoFillAndEveryOtherFaultIsAnInvalidResponse() {
        assertError(ErrorCodes.NoFill, "{\"type\":\"error\",\"errorCode\":\"NO_AD\",\"subErrorCode\":\"x\"}");
        assertError(ErrorCodes.InvalidResponse, "{\"type\":\"error\",\"errorCode\":\"TIMEOUT\",\"subErrorCode\":\"x\"}");
        // The same NO_AD code without a subErrorCode is not treated as no fill.
        assertError(ErrorCodes.InvalidResponse, "{\"type\":\"error\",\"errorCode\":\"NO_AD\"}");
        assertError(ErrorCodes.InvalidResponse, "{\"adm\":\"no type\"}");
        // An image answer with only adm and the price fields is rejected as invalid.
        assertError(ErrorCodes.InvalidResponse, "{\"type\":\"image\",\"adm\":\"https://x/i.png\"," + PRICED + "}");
        assertError(ErrorCodes.InvalidResponse, "not json");
    }

    @Test
    public void aFractionalPriceIsKept() {
        // 0.75 is exact in a float, so a delta of 0 holds if the parser keeps the fraction.
        assertEquals(0.75f, new ImproveDigitalResponse("{\"type\":\"html\",\"adm\":\"<p>ad</p>\",\"width\":320,\"height\":50,"
                + "\"burl\":\"https://x/b\",\"price\":0.75,\"currency\":\"EUR\",\"cid\":\"c\",\"crid\":\"r\"}", AdType.BANNER).getPrice(), 0f);
    }

    private void assertError(ErrorCodes expected, String response) {
        try {
            parser.parseResponse(response, AdType.INTERSTITIAL);
            // Reached only when parsing did not throw.
            fail("no error for " + response);
        } catch (ZalneliaAdsError error) {
            // The answer text is the assertion message, so a failure shows which input gave the
            // wrong code.
            assertEquals(response, expected, error.getErrorCodes());
        }
    }
}
