/*
 * Implemented by the game; SplashScreenCallbacks relays each of its seven methods, skipping them
 * when no listener is set.
 */
package io.pelradex.sdk.splashscreen;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives splash screen events.
 */
public interface OnSplashScreenListener {
    void SplashScreenOpenShop();

    void SplashScreenOpen();

    void SplashScreenClosed();

    void SplashScreenAvailable(String type);

    void SplashScreenNotAvailable();

    void SplashScreenData(String s);

    void SplashScreenError(ErrorCodes errorCode);
}
