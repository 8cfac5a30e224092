package io.pelradex.sdk.utils.agegate;

/**
 * Forwards the age gate's outcome to the game's listener (none when it is null).
 */
public class AgeGateCallbacks {
    private final OnAgeGateListener listener;

    public AgeGateCallbacks(OnAgeGateListener listener) {
        this.listener = listener;
    }

    /**
     * checkPrivacyPolicy tells whether the SDK goes on to the privacy policy.
     */
    public void ageGateStatus(boolean passed, String age, boolean checkPrivacyPolicy) {
        // The listener's third parameter is named defaultBehaviour and receives checkPrivacyPolicy
        // as is.
        if (listener != null)
            listener.AgeGateStatus(passed, age, checkPrivacyPolicy);
    }
}
