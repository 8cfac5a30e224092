package com.zalnelia.sdk.ads.providers.improvedigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppTestSupport;

/** The Improve Digital answers the ad jobs rest on: each ad type, and each error code. */
@RunWith(RobolectricTestRunner.class)
public class ImproveDigitalAdsParserTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.initializeAds();
    }

    private final ImproveDigitalAdsParser parser = new ImproveDigitalAdsParser();
    private static final String PRICED = "\"price\":1,\"currency\":\"EUR\",\"cid\":\"c\",\"crid\":\"r\"";

    @Test
    public void imageHtmlAndVastAnswersBecomeAdData() throws Exception {
        AdData image = parser.parseResponse("{\"type\":\"image\",\"adm\":\"https://x/i.png\",\"clickUrl\":\"https://x/c\","
                + "\"width\":320,\"height\":50,\"imageWidth\":320,\"imageHeight\":50,\"burl\":\"https://x/b\"," + PRICED + "}", AdType.BANNER);
        assertEquals("image", image.getType());
        assertEquals("https://x/c", image.getClickUrl());
        assertEquals("https://x/b", image.getBurl());

        AdData mraid = parser.parseResponse("{\"type\":\"html\",\"adm\":\"<script src='mraid.js'></script>\","
                + "\"width\":320,\"height\":50,\"burl\":\"https://x/b\"," + PRICED + "}", AdType.BANNER);
        assertTrue(mraid.isMraidAd());

        AdData vast = parser.parseResponse("{\"type\":\"vast\",\"adm\":\"<VAST/>\",\"width\":1,\"height\":1,"
                + "\"videoCloseButton\":true," + PRICED + "}", AdType.REWARDED_VIDEO);
        assertEquals("<VAST/>", vast.getAdm());
        assertTrue(vast.isWithVideoCloseButton());
        assertFalse(vast.isMraidAd());
    }

    @Test
    public void noAdIsNoFillAndEveryOtherFaultIsAnInvalidResponse() {
        assertError(ErrorCodes.NoFill, "{\"type\":\"error\",\"errorCode\":\"NO_AD\",\"subErrorCode\":\"x\"}");
        assertError(ErrorCodes.InvalidResponse, "{\"type\":\"error\",\"errorCode\":\"TIMEOUT\",\"subErrorCode\":\"x\"}");
        assertError(ErrorCodes.InvalidResponse, "{\"type\":\"error\",\"errorCode\":\"NO_AD\"}");
        assertError(ErrorCodes.InvalidResponse, "{\"adm\":\"no type\"}");
        assertError(ErrorCodes.InvalidResponse, "{\"type\":\"image\",\"adm\":\"https://x/i.png\"," + PRICED + "}");
        assertError(ErrorCodes.InvalidResponse, "not json");
    }

    private void assertError(ErrorCodes expected, String response) {
        try {
            parser.parseResponse(response, AdType.INTERSTITIAL);
            fail("no error for " + response);
        } catch (ZalneliaAdsError error) {
            assertEquals(response, expected, error.getErrorCodes());
        }
    }
}
