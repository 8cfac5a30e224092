package io.pelradex.sdk.utils.agegate;

/**
 * Receives the age gate's outcome.
 */
public interface OnAgeGateListener {
    /**
     * Arguments arrive in ageGateStatus order: passed, age, checkPrivacyPolicy.
     */
    void AgeGateStatus(boolean allowedToGoBeyond, String age, boolean defaultBehaviour);
}
