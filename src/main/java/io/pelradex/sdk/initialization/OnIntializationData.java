/*
 * Implemented by the game; UserIdChangeRequest and GameVersionStatus each carry a string payload.
 */
package io.pelradex.sdk.initialization;

/**
 * Receives the SDK's initialization events.
 */
public interface OnIntializationData {
    void InitializationCompleted();

    void UserIdChangeRequest(String payload);

    void UserIdChangeCompleted();

    void GameVersionStatus(String payload);
}
