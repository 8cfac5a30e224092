package io.pelradex.sdk.utils.error;

/**
 * Why a backend call failed.
 */
public enum ErrorCodes {
    // The backend could not be reached.
    NETWORK_ERROR,
    // The backend answered with an error status.
    SERVER_ERROR,
    // The backend's answer was not the JSON expected.
    INVALID_RESPONSE
}
