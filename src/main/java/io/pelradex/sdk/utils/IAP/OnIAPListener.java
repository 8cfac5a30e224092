/*
 * Implemented by the game; IAPValid and IAPInvalid take the checked skuId, IAPInvalid also a
 * reason string.
 */
package io.pelradex.sdk.utils.IAP;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives in-app purchase events.
 */
public interface OnIAPListener {
    void IAPValid(String skuId);

    void IAPInvalid(String skuId, String reason);

    void IAPServerError(ErrorCodes errorCode);

    void IAPRequestPurchase(String skuId, String campaignName);
}
