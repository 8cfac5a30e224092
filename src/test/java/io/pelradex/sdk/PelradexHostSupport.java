package io.pelradex.sdk;

import org.json.JSONObject;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import example.Host;
import standin.PelradexBackend;
import support.AppTestSupport;

/**
 * Starts the app with the backend stand-in running, and reads what the game-services plugin sent
 * back through Cordova's bridge and what the backend received.
 */
abstract class PelradexHostSupport extends AppTestSupport {

    /**
     * Every subclass test starts with the backend up; tests that need it down stop it themselves.
     */
    @Before
    public void startAppWithBackend() throws Exception {
        startApp(true);
    }

    protected void exec(String action, String options) throws Exception {
        host.exec("PelradexSDK", action, options);
    }

    /** The message of the last event with this name. */
    protected JSONObject message(String event) throws Exception {
        // Searched from the end so a repeated event yields its latest message.
        for (int i = host.results.size() - 1; i >= 0; i--) {
            if (event.equals(host.results.get(i).event())) {
                // The message is a JSON string inside the payload, so it is parsed a second time.
                return new JSONObject(new JSONObject(host.results.get(i).payload).getString("message"));
            }
        }
        throw new AssertionError("no event " + event + " in " + events());
    }

    /** The last result of this action. */
    protected Host.Result result(String action) {
        for (int i = host.results.size() - 1; i >= 0; i--) {
            // Exact match on "PelradexSDK <action>", so one action's name never matches another's.
            if (host.results.get(i).call.equals("PelradexSDK " + action)) {
                return host.results.get(i);
            }
        }
        throw new AssertionError("no result of " + action);
    }

    /** The bodies of the events the backend received, as JSON. */
    protected List<JSONObject> receivedEvents() throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        // Read under the list's own lock and copied, so callers use the copy without holding the
        // lock.
        synchronized (PelradexBackend.RECEIVED) {
            for (PelradexBackend.Received received : PelradexBackend.RECEIVED) {
                // Only event posts; /v1/init and other paths are left out.
                if (received.path.equals("/v1/events")) {
                    bodies.add(new JSONObject(received.body));
                }
            }
        }
        return bodies;
    }

    /** The last event of this name that the backend received. */
    protected JSONObject receivedEvent(String name) throws Exception {
        List<JSONObject> bodies = receivedEvents();
        for (int i = bodies.size() - 1; i >= 0; i--) {
            if (bodies.get(i).getString("event").equals(name)) {
                return bodies.get(i);
            }
        }
        throw new AssertionError("the backend received no " + name);
    }
}
