/*
 * Runs the plugin's initialise action with and without the age gate and privacy policy. Dialog
 * input is driven through the host, and the tests check the status events sent back and the first
 * request the backend received. One test stops the backend to check the fallback to the bundled
 * config, then starts it again to see the backend's config take over.
 */
package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import example.Host;
import standin.PelradexBackend;
import standin.StandInServer;

/** The "initialise" job, its age gate and privacy policy, and the backend being down. */
@RunWith(RobolectricTestRunner.class)
public class PelradexInitialiseTest extends PelradexHostSupport {

    /**
     * The options turn on a blocking age gate with a required age of 16 and the privacy policy,
     * and pick the staging environment and one external id.
     */
    private static final String WITH_AGE_GATE = "{\"withAgeGate\":true,"
            + "\"ageGateOptions\":{\"shouldBlock\":true,\"requiredAge\":16},\"withPrivacyPolicy\":true,"
            + "\"environment\":\"staging\",\"externalIds\":[{\"provider\":\"p\",\"id\":\"1\"}]}";

    @Test
    public void initialiseWithAgeGateAndPrivacyPolicyOnStaging() throws Exception {
        exec("initialise", WITH_AGE_GATE);
        // 21 is at least the required 16, so the gate passes.
        host.type("21");
        host.press("OK");
        // Accept answers the privacy policy dialog, which follows the age gate.
        host.press("Accept");

        // Only the presence of the four events is checked here, not their order.
        assertTrue(events().containsAll(Arrays.asList("InitializationCompleted", "AgeGateStatus",
                "PrivacyPolicyStatus", "ConfigDataUpdated")));
        JSONObject ageGate = message("AgeGateStatus");
        assertTrue(ageGate.getBoolean("passed"));
        assertEquals("21", ageGate.getString("age"));
        assertTrue(ageGate.getBoolean("checkPrivacyPolicy"));
        assertTrue(message("PrivacyPolicyStatus").getBoolean("accepted"));
        // The first request the backend received must be /v1/init.
        PelradexBackend.Received init = PelradexBackend.RECEIVED.get(0);
        assertEquals("/v1/init", init.path);
        // This must go to the staging host, and the body must carry the external ids from the
        // options.
        assertTrue(init.host.startsWith("api-staging.pelradex.example"));
        assertEquals("1", new JSONObject(init.body).getJSONObject("externalIds").getString("p"));
    }

    @Test
    public void initialiseWithoutAgeGateOnAnUnknownEnvironmentUsesProduction() throws Exception {
        exec("initialise", "{\"environment\":\"nowhere\"}");

        // Without the age gate, the events are exactly these two, in this order.
        assertEquals(Arrays.asList("InitializationCompleted", "ConfigDataUpdated"), events());
        // No dialog is shown at all.
        assertEquals(null, Host.shownDialog());
        // The unknown environment must fall back to the production host.
        assertTrue(PelradexBackend.RECEIVED.get(0).host.startsWith("api.pelradex.example"));
    }

    @Test
    public void anEmptyAgeIsRefused() throws Exception {
        exec("initialise", WITH_AGE_GATE);
        // Presses OK with no age typed.
        host.press("OK");

        // The dialog stays showing and no status is sent.
        assertTrue(Host.shownDialog().isShowing());
        assertFalse(events().contains("AgeGateStatus"));
    }

    @Test
    public void underTheRequiredAgeWithShouldBlockStaysBlocked() throws Exception {
        exec("initialise", WITH_AGE_GATE);
        // 12 is below the required 16 and shouldBlock is set.
        host.type("12");
        host.press("OK");

        JSONObject ageGate = message("AgeGateStatus");
        assertFalse(ageGate.getBoolean("passed"));
        assertFalse(ageGate.getBoolean("checkPrivacyPolicy"));
        AlertDialog blocking = (AlertDialog) Host.shownDialog();
        // The blocking dialog's positive button is hidden, so the user cannot dismiss it.
        assertEquals(View.GONE, blocking.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // The privacy policy is never reached.
        assertFalse(events().contains("PrivacyPolicyStatus"));
    }

    @Test
    public void backendDownGivesConfigErrorAndTheBundledConfigUntilItIsBack() throws Exception {
        // Stops the local backend server before initialise.
        StandInServer.stop();
        exec("initialise", "{}");

        // With the backend down, initialise still completes and then reports ConfigError.
        assertEquals(Arrays.asList("InitializationCompleted", "ConfigError"), events());
        exec("getPelradexUserId", "{}");
        // The user id is empty while no backend answer has been received.
        assertEquals("", result("getPelradexUserId").payload);
        exec("getConfig", "{}");
        // the bundled config without its androidSdkConfig section
        assertEquals("{\"maxLives\":5,\"dailyRewardCoins\":100,\"eventBannerEnabled\":false}", result("getConfig").payload);

        // Starts the local backend server again.
        StandInServer.start();
        exec("initialise", "{}");
        exec("getConfig", "{}");
        // With the server back, the last event is ConfigDataUpdated.
        assertEquals("ConfigDataUpdated", events().get(events().size() - 1));
        // maxLives changes from the bundled 5 to the backend's 7.
        assertEquals(7, new JSONObject(result("getConfig").payload).getInt("maxLives"));
    }
}
