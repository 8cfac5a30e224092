package io.pelradex.sdk.events;

import org.json.JSONObject;

/**
 * An event for PelradexSDK.trackEvent: a name and its parameters.
 */
public class Event {
    private final String name;
    private final JSONObject parameters;
    // Set by events that ask the backend to send the game config back.
    protected boolean requestConfig;

    public Event(String name, JSONObject parameters) {
        this.name = name;
        // Never null afterwards: a null argument becomes an empty JSONObject, so callers can add
        // parameters without a check.
        this.parameters = parameters != null ? parameters : new JSONObject();
    }

    public String getName() {
        return name;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public boolean isRequestConfig() {
        return requestConfig;
    }
}
