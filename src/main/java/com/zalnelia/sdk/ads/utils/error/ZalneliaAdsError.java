/*
 * Exception carrying an error code, its own message and an optional context string. getMessage
 * returns the stored message rather than the superclass one, and copy builds a new instance with
 * chosen fields replaced.
 */
package com.zalnelia.sdk.ads.utils.error;

public class ZalneliaAdsError extends  Exception {

    private ErrorCodes errorCodes;
    /**
     * Defaults to empty, so with the one-argument constructor getMessage gives "" rather than
     * null.
     */
    private String message = "";
    private String errorContext;

    public ZalneliaAdsError(ErrorCodes errorCodes) {
        this.errorCodes = errorCodes;
    }

    public ZalneliaAdsError(ErrorCodes errorCodes, String message) {
        super();
        this.errorCodes = errorCodes;
        this.message = message;
    }

    public ZalneliaAdsError(ErrorCodes errorCodes, String message, String errorContext) {
        super();
        this.errorCodes = errorCodes;
        this.message = message;
        this.errorContext = errorContext;
    }

    public ErrorCodes getErrorCodes() {
        return errorCodes;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getErrorContext() {
        return errorContext;
    }

    /**
     * Each null argument keeps this instance's value. For example, copy(null, "x", null) keeps the
     * code and context and replaces only the message; the receiver itself is not modified.
     */
    public ZalneliaAdsError copy(ErrorCodes errorCodes, String message, String errorContext) {

        if (errorCodes == null) {
            errorCodes = this.errorCodes;
        }

        if (message == null) {
            message = this.message;
        }

        if (errorContext == null) {
            errorContext = this.errorContext;
        }

        return new ZalneliaAdsError(errorCodes, message, errorContext);
    }
}
