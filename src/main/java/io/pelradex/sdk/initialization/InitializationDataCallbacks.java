package io.pelradex.sdk.initialization;

/**
 * Forwards initialization events to the game's listener (none when it is null).
 */
public class InitializationDataCallbacks {
    private final OnIntializationData listener;

    public InitializationDataCallbacks(OnIntializationData listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener on the caller's thread, with no switch.
     */
    public void initializationCompleted() {
        if (listener != null)
            listener.InitializationCompleted();
    }
}
