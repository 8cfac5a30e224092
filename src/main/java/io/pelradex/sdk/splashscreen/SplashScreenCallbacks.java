/*
 * Wraps an optional OnSplashScreenListener: each of the seven methods tests the listener for null
 * and, when one is set, calls the matching listener method with the same arguments, so a game
 * without a splash screen listener loses these events silently.
 */
package io.pelradex.sdk.splashscreen;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Forwards splash screen events to the game's listener (none when it is null).
 */
public class SplashScreenCallbacks {
    private final OnSplashScreenListener listener;

    public SplashScreenCallbacks(OnSplashScreenListener listener) {
        this.listener = listener;
    }

    public void splashScreenOpenShop() {
        if (listener != null)
            listener.SplashScreenOpenShop();
    }

    public void splashScreenOpen() {
        if (listener != null)
            listener.SplashScreenOpen();
    }

    public void splashScreenClosed() {
        if (listener != null)
            listener.SplashScreenClosed();
    }

    public void splashScreenAvailable(String type) {
        if (listener != null)
            listener.SplashScreenAvailable(type);
    }

    public void splashScreenNotAvailable() {
        if (listener != null)
            listener.SplashScreenNotAvailable();
    }

    /**
     * The payload string is passed on untouched; its format is left to the listener.
     */
    public void splashScreenData(String payload) {
        if (listener != null)
            listener.SplashScreenData(payload);
    }

    public void splashScreenError(ErrorCodes errorCode) {
        if (listener != null)
            listener.SplashScreenError(errorCode);
    }
}
