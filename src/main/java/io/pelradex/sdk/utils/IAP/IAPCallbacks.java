package io.pelradex.sdk.utils.IAP;

/**
 * Forwards in-app purchase events to the game's listener (none when it is null).
 */
public class IAPCallbacks {
    private final OnIAPListener listener;

    public IAPCallbacks(OnIAPListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the game to start buying skuId; the SDK sells nothing itself.
     */
    public void iapRequestPurchase(String skuId, String campaignName) {
        // With no listener the request is dropped, so no purchase starts.
        if (listener != null)
            listener.IAPRequestPurchase(skuId, campaignName);
    }
}
