package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * The SDK's "config" event; after setRequestConfig the backend answers it with the game config.
 */
public class ConfigEvent extends Event {

    public ConfigEvent(Context context) {
        // Starts with empty parameters; Event turns the null into a JSONObject.
        super("config", null);
    }

    public void setRequestConfig() {
        requestConfig = true;
    }
}
