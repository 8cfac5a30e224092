/*
 * Bridges a single interstitial ad between the Zalnelia SDK and JavaScript. requestInterstitial
 * destroys any previous ad, builds a new InterstitialAd from the JSON ad unit ids with this object
 * as its listener, and posts the load to the UI thread. showInterstitial posts show for whichever
 * ad is current. Each SDK listener callback becomes a named event sent through
 * CallbackContextHelper on the current callbackContext, which the owner can swap with
 * setCallbackContext. A missing or invalid ad unit id is reported as a failed-to-load event rather
 * than thrown.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_CLOSED;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_DISPLAYED;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_FAILED_TO_DISPLAY;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_FAILED_TO_LOAD;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_LEAVING_APPLICATION;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_LOADED;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.STATIC_AD_UNIT_ID;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.VIDEO_AD_UNIT_ID;

import android.app.Activity;

import com.zalnelia.sdk.ads.core.interstitial.InterstitialAd;
import com.zalnelia.sdk.ads.core.interstitial.InterstitialAdListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides API for requesting interstitial ads
 * and for subscribing for events.
 */
public class CordovaInterstitialAd extends InterstitialAdListener {

    /**
     * The ad from the latest request, or null before the first request; each new request replaces
     * it.
     */
    private InterstitialAd interstitialAd;
    private Gson gson;
    /**
     * Every event goes to this channel, so rebinding it redirects all later events, including
     * those from an ad that is already loading.
     */
    private CallbackContext callbackContext;

    CordovaInterstitialAd(CallbackContext callbackContext) {
        gson = new Gson();
        this.callbackContext = callbackContext;
    }

    void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Requests for interstitial ad.
     */
    public void requestInterstitial(Activity activity, JSONObject interstitialData) {
        try {

            // Only one ad is kept alive, so a new request discards the previous ad even if it was
            // never shown.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }

            // Both ids are passed only when staticAdUnitId is present; the video id is read in
            // both branches, so a request such as {"staticAdUnitId":"s"} with no videoAdUnitId
            // throws JSONException.
            if (interstitialData.has(STATIC_AD_UNIT_ID)) {
                interstitialAd = new InterstitialAd(
                        interstitialData.getString(VIDEO_AD_UNIT_ID),
                        interstitialData.getString(STATIC_AD_UNIT_ID),
                        this);
            } else {
                interstitialAd = new InterstitialAd(interstitialData.getString(VIDEO_AD_UNIT_ID), this);
            }

            // Loading runs on the UI thread because Cordova executes actions off it; the lambda
            // loads the ad made by this request, even if a quick second request replaces it.
            final InterstitialAd requestedAd = interstitialAd;
            activity.runOnUiThread(() -> requestedAd.load(activity));

        } catch (JsonSyntaxException | JSONException jsonSyntaxException) {
            // The exception message becomes the event message, and no load is posted for this
            // request.
            CallbackContextHelper.getInstance()
                    .sendErrorEventWithPlainTextMessage(INTERSTITIAL_ON_AD_FAILED_TO_LOAD, jsonSyntaxException.getMessage(), callbackContext);
        }

    }

    /**
     * Displays interstitial ad.
     */
    public void showInterstitial(Activity activity) {
        // With no prior request this does nothing; the plugin entry point reports that case
        // itself.
        if (interstitialAd != null) {

            // The lambda reads the field when it runs, so it shows the ad that is current on the
            // UI thread at that moment.
            activity.runOnUiThread(() -> interstitialAd.show());
        }
    }

    /**
     * The SDK error object is serialized by Gson as the event message, with an error status.
     */
    @Override
    public void onAdFailedToLoad(ZalneliaAdsError error) {

        CallbackContextHelper.getInstance()
                .sendErrorEventWithJsonObject(INTERSTITIAL_ON_AD_FAILED_TO_LOAD, error, callbackContext);
    }

    /**
     * Success events without data send an empty string as their message.
     */
    @Override
    public void onAdLoaded() {

        CallbackContextHelper.getInstance()
                .sendSuccessEvent(INTERSTITIAL_ON_AD_LOADED, "", callbackContext);
    }

    @Override
    public void onAdDisplayed() {
        CallbackContextHelper.getInstance()
                .sendSuccessEvent(INTERSTITIAL_ON_AD_DISPLAYED, "", callbackContext);
    }

    /**
     * Reported with an error status, so JavaScript gets it through the callback's error path.
     */
    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError error) {
        CallbackContextHelper.getInstance()
                .sendErrorEventWithJsonObject(INTERSTITIAL_ON_AD_FAILED_TO_DISPLAY, error, callbackContext);
    }

    @Override
    public void onAdClosed() {
        CallbackContextHelper.getInstance()
                .sendSuccessEvent(INTERSTITIAL_ON_AD_CLOSED, "", callbackContext);
    }

    /**
     * Sent when the SDK reports that the user left the app through the ad.
     */
    @Override
    public void onAdLeftApplication() {

        CallbackContextHelper.getInstance()
                .sendSuccessEvent(INTERSTITIAL_ON_AD_LEAVING_APPLICATION, "", callbackContext);
    }
}
