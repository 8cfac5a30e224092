/*
 * Each method checks for a null listener and then passes its arguments through unchanged, so the
 * SDK can report localization results whether or not the game set a listener.
 */
package io.pelradex.sdk.localization;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Forwards localization events to the game's listener (none when it is null).
 */
public class LocalizationCallbacks {
    private final OnLocalizationListener listener;

    public LocalizationCallbacks(OnLocalizationListener listener) {
        this.listener = listener;
    }

    /**
     * locale and isDefaultLocale reach the listener as given; nothing here checks locale for null.
     */
    public void localizationAvailable(String locale, boolean isDefaultLocale) {
        if (listener != null)
            listener.LocalizationAvailable(locale, isDefaultLocale);
    }

    public void localizationError(ErrorCodes errorCode) {
        if (listener != null)
            listener.LocalizationError(errorCode);
    }

    public void localizationNotAvailable() {
        if (listener != null)
            listener.LocalizationNotAvailable();
    }
}
