package io.pelradex.sdk.config;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Forwards game config events to the game's listener (none when it is null).
 */
public class ConfigDataCallbacks {
    private final OnConfigDataListener listener;

    public ConfigDataCallbacks(OnConfigDataListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener on the caller's thread; nothing here switches to the main thread.
     */
    public void configDataUpdated() {
        if (listener != null)
            listener.ConfigDataUpdated();
    }

    public void configError(ErrorCodes errorCode) {
        if (listener != null)
            listener.ConfigError(errorCode);
    }
}
