package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

import org.json.JSONException;

/**
 * The SDK's "config" event, naming the app; after setRequestConfig the backend answers it with the
 * game config.
 */
public class ConfigEvent extends Event {

    public ConfigEvent(Context context) {
        super("config", null);
        try {
            getParameters().put("packageName", context != null ? context.getPackageName() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRequestConfig() {
        requestConfig = true;
    }
}
