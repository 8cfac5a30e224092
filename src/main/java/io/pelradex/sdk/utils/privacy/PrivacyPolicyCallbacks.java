package io.pelradex.sdk.utils.privacy;

/**
 * Forwards the privacy policy choice to the game's listener (none when it is null).
 */
public class PrivacyPolicyCallbacks {
    private final OnPrivacyPolicyListener listener;

    public PrivacyPolicyCallbacks(OnPrivacyPolicyListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread, with no switch to the main thread.
     */
    public void privacyPolicyStatus(boolean hasAccepted) {
        if (listener != null)
            listener.PrivacyPolicyStatus(hasAccepted);
    }
}
