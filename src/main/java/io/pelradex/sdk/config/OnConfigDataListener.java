/*
 * Implemented by the game; ConfigDataCallbacks forwards config updates and errors to it.
 */
package io.pelradex.sdk.config;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives game config events.
 */
public interface OnConfigDataListener {
    void ConfigError(ErrorCodes errorCode);

    void FirebaseRemoteConfigUpdated();

    void ConfigDataUpdated();
}
