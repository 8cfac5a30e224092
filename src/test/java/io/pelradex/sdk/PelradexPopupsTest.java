/*
 * Robolectric tests that drive the Pelradex plugin by action name through exec, each with its JSON
 * options, and then check what came back: the intents sent outside the app, the dialog on screen,
 * the messages the plugin sent and each action's result. Most tests call initialise first, but the
 * ATT test and the missing-options test call their action alone. Dialogs are answered with
 * host.press and a button's text, and whether a dialog is up is read through Host.shownDialog.
 */
package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.Host;

/** Settings, the privacy policy again, the app rate popup, ATT, the lifecycle hooks and a call without options. */
@RunWith(RobolectricTestRunner.class)
public class PelradexPopupsTest extends PelradexHostSupport {

    /**
     * Options for showAppRatePopup. With triggerCount 2 and laterCount 2, the test below expects
     * the popup on the second call, and again two calls after "Later" is pressed.
     */
    private static final String APP_RATE = "{\"rejectText\":\"No thanks\",\"laterText\":\"Later\","
            + "\"message\":\"Enjoying the game?\",\"feedbackUrl\":\"https://example.com/feedback\","
            + "\"triggerCount\":2,\"laterCount\":2}";

    @Test
    public void showAppSettingsOpensAndroidsPageForTheApp() throws Exception {
        exec("initialise", "{}");
        exec("showAppSettings", "{}");

        // The first intent the app sent outside itself must open the system's details page for
        // this app, addressed by a package: URI built from the top activity's package name.
        Intent intent = host.outsideIntents.get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + host.top().getPackageName(), intent.getDataString());
    }

    @Test
    public void showPrivacyPolicySettingsAsksAgain() throws Exception {
        exec("initialise", "{}");
        exec("showPrivacyPolicySettings", "{}");
        // Declining must report accepted as false and leave no dialog on screen.
        host.press("Decline");

        assertFalse(message("PrivacyPolicyStatus").getBoolean("accepted"));
        assertNull(Host.shownDialog());
    }

    @Test
    public void appRatePopupShowsAtTheTriggerAgainAfterLaterAndNotAfterReject() throws Exception {
        exec("initialise", "{}");
        StringBuilder shown = new StringBuilder();
        // A call's number is appended only when a dialog is up after it. The expected "24" traces
        // as: nothing on call 1, the popup on call 2 answered with "Later", nothing on call 3, the
        // popup on call 4 answered with "No thanks", and nothing on call 5.
        for (int call = 1; call <= 5; call++) {
            exec("showAppRatePopup", APP_RATE);
            shown.append(Host.shownDialog() != null ? call : "");
            host.press(call == 2 ? "Later" : "No thanks");
        }
        assertEquals("24", shown.toString());
    }

    @Test
    public void requestATTPermissionIsNotSupportedOnAndroid() throws Exception {
        // There is no initialise first, yet the action must still succeed, with a fixed text as
        // its payload.
        exec("requestATTPermission", "{}");

        assertTrue(result("requestATTPermission").ok);
        assertEquals("ATT Permission is not supported on Android", result("requestATTPermission").payload);
    }

    @Test
    public void lifecycleHooksTrackTheSessionAndCloseTheDialogs() throws Exception {
        exec("initialise", "{}");
        host.away();
        // The privacy dialog is opened while the app is away, so that the test can check that the
        // restart closes it.
        exec("showPrivacyPolicySettings", "{}");
        assertNotNull(Host.shownDialog());
        host.restart();

        List<String> received = new ArrayList<>();
        for (JSONObject event : receivedEvents()) {
            received.add(event.getString("event"));
        }
        // The whole sequence of event names must match in order, so any extra or missing session
        // event fails the test.
        assertEquals(Arrays.asList("config", "session_end", "session_start", "session_end"), received);
        assertNull(Host.shownDialog());
    }

    @Test
    public void anActionWithoutItsOptionsObjectIsAnError() throws Exception {
        // A null options object must give a failed result whose payload starts with "Error
        // encountered: ". An exception thrown out of exec would fail the test instead.
        exec("getPelradexDeviceId", null);

        assertFalse(result("getPelradexDeviceId").ok);
        assertTrue(result("getPelradexDeviceId").payload.startsWith("Error encountered: "));
    }
}
