package io.pelradex.sdk.utils.privacy;

/**
 * Receives the player's privacy policy choice.
 */
public interface OnPrivacyPolicyListener {
    /**
     * Receives the value given to PrivacyPolicyCallbacks.privacyPolicyStatus, unchanged.
     */
    void PrivacyPolicyStatus(boolean hasAccepted);
}
