package io.pelradex.sdk.localization;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives the outcome of a localization request.
 */
public interface OnLocalizationListener {
    /**
     * locale arrives as LocalizationCallbacks received it, with no check or change.
     */
    void LocalizationAvailable(String locale, boolean isDefaultLocale);

    void LocalizationError(ErrorCodes errorCode);

    void LocalizationNotAvailable();
}
