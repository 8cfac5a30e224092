/*
 * Calls the game-services plugin's actions through the bridge and checks both what comes back and
 * what the backend server received. The tests cover ids kept across a restart, external ids added
 * and removed between events, parameter checks on trackEvent, feature versions, and GDPR choices
 * that travel with events. Each test calls initialise first. Results and received events are
 * looked up by name, taking the last match.
 */
package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppTestSupport;

/** Ids, external ids, events, features and GDPR choices. */
@RunWith(RobolectricTestRunner.class)
public class PelradexEventsAndSettingsTest extends PelradexHostSupport {

    @Test
    public void deviceIdIsTheSameAcrossRestarts() throws Exception {
        exec("initialise", "{}");
        exec("getPelradexDeviceId", "{}");
        // The payload of the device id result is the id itself.
        String deviceId = result("getPelradexDeviceId").payload;

        // a new process: the SDK's singletons are gone, its SharedPreferences stay
        host.restart();
        // Restarts the host first, then clears the SDK's in-memory state, then initialises again.
        AppTestSupport.resetPelradex();
        exec("initialise", "{}");
        exec("getPelradexDeviceId", "{}");

        // The id is expected to be 36 characters long and unchanged after the restart.
        assertEquals(36, deviceId.length());
        assertEquals(deviceId, result("getPelradexDeviceId").payload);
    }

    @Test
    public void userIdIsTheBackends() throws Exception {
        exec("initialise", "{}");
        exec("getPelradexDeviceId", "{}");
        exec("getPelradexUserId", "{}");

        // the stand-in names the user after the device id
        assertEquals("user-" + result("getPelradexDeviceId").payload.substring(0, 8), result("getPelradexUserId").payload);
        // The config event the backend received carries the same user id.
        assertEquals(result("getPelradexUserId").payload, receivedEvent("config").getString("userId"));
    }

    @Test
    public void externalIdsAreSeenInTheNextEvent() throws Exception {
        exec("initialise", "{\"externalIds\":[{\"provider\":\"p\",\"id\":\"1\"}]}");
        exec("addExternalId", "{\"externalPartner\":\"store\",\"id\":\"s-42\"}");
        exec("trackEvent", "{\"eventName\":\"first\",\"parameters\":{}}");
        exec("removeExternalId", "{\"externalPartner\":\"store\"}");
        exec("trackEvent", "{\"eventName\":\"second\",\"parameters\":{}}");

        JSONObject first = receivedEvent("first").getJSONObject("externalIds");
        // The first event carries both the id added later and the one given at initialise.
        assertEquals("s-42", first.getString("store"));
        assertEquals("1", first.getString("p"));
        // After removal, the second event has no entry for that partner.
        assertFalse(receivedEvent("second").getJSONObject("externalIds").has("store"));
    }

    @Test
    public void trackEventWithoutParametersIsAnError() throws Exception {
        exec("initialise", "{}");
        exec("trackEvent", "{\"eventName\":\"level_start\"}");

        // Without a parameters object, the call fails on the bridge.
        assertFalse(result("trackEvent").ok);
        // The rejected event must never reach the backend.
        for (JSONObject event : receivedEvents()) {
            assertFalse(event.getString("event").equals("level_start"));
        }
    }

    @Test
    public void featureVersionIdIsTheBackends() throws Exception {
        exec("initialise", "{}");
        exec("getFeatureVersionId", "{\"featureName\":\"splashscreen\"}");

        // the bundled config says "1"
        assertEquals("3", new JSONObject(result("getFeatureVersionId").payload).getString("featureVersionId"));
    }

    @Test
    public void gdprSettingsAreKeptAndSentWithEventsAndTheirParameters() throws Exception {
        exec("initialise", "{}");
        exec("setGDPRSettings", "{\"withPersonalisedAds\":false,\"withPersonalisedContent\":true}");
        exec("getGDPRSettings", "{}");
        exec("trackEvent", "{\"eventName\":\"shop_open\",\"parameters\":{\"level\":3}}");

        JSONObject settings = new JSONObject(result("getGDPRSettings").payload);
        assertFalse(settings.getBoolean("withPersonalisedAds"));
        assertTrue(settings.getBoolean("withPersonalisedContent"));
        // The event's gdpr object is compared as text with the settings read back.
        assertEquals(settings.toString(), receivedEvent("shop_open").getJSONObject("gdpr").toString());
        // Event parameters reach the backend with their values, here level 3.
        assertEquals(3, receivedEvent("shop_open").getJSONObject("parameters").getInt("level"));
    }
}
