/*
 * Robolectric tests of splash screens and localization, driven through the plugin's exec actions
 * after initialise. They rely on which types and locales are served: "promo", "fr" and "en" are,
 * while "nosuchtype" and "de" are not. The tests check the event names in the order they were
 * sent, the JSON messages attached to them, and the value in each localization result's payload.
 */
package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Splash screens and localization, served by the backend stand-in from stubs/data/pelradex. */
@RunWith(RobolectricTestRunner.class)
public class PelradexSplashAndLocalizationTest extends PelradexHostSupport {

    @Test
    public void splashScreenIsShownAndItsShopButtonAsksForThePurchase() throws Exception {
        exec("initialise", "{}");
        exec("requestSplashScreen", "{\"type\":\"promo\"}");
        exec("showSplashScreen", "{}");
        // Pressing Shop on the shown splash screen must both report the shop press and request the
        // purchase of the screen's sku.
        host.press("Shop");

        assertEquals("promo", message("SplashScreenAvailable").getString("type"));
        // The data message carries its payload as a JSON string, which is parsed again here to
        // read skuId.
        assertEquals("starter_pack", new JSONObject(message("SplashScreenData").getString("payload")).getString("skuId"));
        JSONObject purchase = message("IAPRequestPurchase");
        assertEquals("starter_pack", purchase.getString("skuId"));
        // The purchase request carries the campaign name along with the sku.
        assertEquals("spring_sale", purchase.getString("campaignName"));
        // subList(2, 8) skips the first two event names and fixes the next six in order. So the
        // purchase request must come after SplashScreenOpenShop and before SplashScreenClosed.
        assertEquals(Arrays.asList("SplashScreenAvailable", "SplashScreenOpen", "SplashScreenData",
                "SplashScreenOpenShop", "IAPRequestPurchase", "SplashScreenClosed"), events().subList(2, 8));
    }

    @Test
    public void anUnservedSplashScreenIsNotAvailable() throws Exception {
        exec("initialise", "{}");
        exec("requestSplashScreen", "{\"type\":\"nosuchtype\"}");
        exec("showSplashScreen", "{}");

        // Both the request and the later show must report not available, one event each, right
        // after the first two events.
        assertEquals(Arrays.asList("SplashScreenNotAvailable", "SplashScreenNotAvailable"), events().subList(2, 4));
    }

    @Test
    public void requestLocalizationOfAServedLocale() throws Exception {
        exec("initialise", "{}");
        // This is a served locale with no fallback, so the answer must name that locale and must
        // not be marked as the default.
        exec("requestLocalization", "{\"locale\":\"fr\",\"fallbackToDefaultLocale\":false}");
        exec("getLocalization", "{\"key\":\"play\",\"defaultValue\":\"?\"}");

        JSONObject available = message("LocalizationAvailable");
        assertEquals("fr", available.getString("locale"));
        assertFalse(available.getBoolean("isDefaultLocale"));
        // A localization result's payload is JSON whose "value" holds the text.
        assertEquals("Jouer", new JSONObject(result("getLocalization").payload).getString("value"));
    }

    @Test
    public void anUnservedLocaleIsNotAvailableOrFallsBackToTheDefault() throws Exception {
        exec("initialise", "{}");
        exec("requestLocalization", "{\"locale\":\"de\",\"fallbackToDefaultLocale\":false}");
        // Without fallback, an unserved locale must leave LocalizationNotAvailable as the latest
        // event.
        assertEquals("LocalizationNotAvailable", events().get(events().size() - 1));

        // The same locale with fallback must give the default locale, "en", marked with
        // isDefaultLocale.
        exec("requestLocalization", "{\"locale\":\"de\",\"fallbackToDefaultLocale\":true}");
        JSONObject available = message("LocalizationAvailable");
        assertEquals("en", available.getString("locale"));
        assertTrue(available.getBoolean("isDefaultLocale"));
    }

    @Test
    public void getLocalizationFillsArgsAndGivesTheDefaultForAMissingKey() throws Exception {
        exec("initialise", "{}");
        exec("requestLocalization", "{\"locale\":\"en\",\"fallbackToDefaultLocale\":false}");
        // Args given as an array fill the text's placeholders in order: with "Alex", the welcome
        // text must become "Welcome back, Alex!".
        exec("getLocalizationArgs", "{\"key\":\"welcome\",\"defaultValue\":\"\",\"args\":[\"Alex\"]}");
        // Args given as an object fill placeholders by name: name "Alex" and points "42" must give
        // "Alex scored 42 points".
        exec("getLocalizationMap", "{\"key\":\"score\",\"defaultValue\":\"\",\"args\":{\"name\":\"Alex\",\"points\":\"42\"}}");
        // A key the loaded locale lacks must yield defaultValue as the value.
        exec("getLocalization", "{\"key\":\"missing\",\"defaultValue\":\"Default text\"}");

        assertEquals("Welcome back, Alex!", new JSONObject(result("getLocalizationArgs").payload).getString("value"));
        assertEquals("Alex scored 42 points", new JSONObject(result("getLocalizationMap").payload).getString("value"));
        assertEquals("Default text", new JSONObject(result("getLocalization").payload).getString("value"));
    }
}
