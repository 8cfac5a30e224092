package io.pelradex.sdk.events;

/**
 * Told on the main thread whether the backend took a tracked event.
 */
public interface TrackEventCallback {
    /**
     * This is the only method, so a lambda can be passed.
     */
    void eventTracked(boolean success);
}
