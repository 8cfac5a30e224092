/*
 * Bridges a single rewarded video ad between the Zalnelia SDK and JavaScript. requestAd destroys
 * any previous ad, builds a RewardedVideoAd from the video ad unit id with this object as its
 * listener, and posts the load to the UI thread. showAd posts show for the current ad with the
 * activity. SDK callbacks become named events sent through CallbackContextHelper on the current
 * callbackContext, which the owner may rebind with setCallbackContext. A missing or invalid ad
 * unit id is reported as a failed-to-load event, and a reward is forwarded with its RewardItem as
 * the event message.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_CLOSED;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_DISPLAYED;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_FAILED_TO_DISPLAY;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_FAILED_TO_LOAD;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_LEAVING_APPLICATION;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_LOADED;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_USER_REWARD_EARNED;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.VIDEO_AD_UNIT_ID;

import android.app.Activity;

import com.zalnelia.sdk.ads.core.rewarded.RewardItem;
import com.zalnelia.sdk.ads.core.rewarded.RewardedVideoAd;
import com.zalnelia.sdk.ads.core.rewarded.RewardedVideoAdListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides API for requesting rewarded ads
 * and for subscribing for events.
 */
public class CordovaRewardedAd extends RewardedVideoAdListener {

    /**
     * The ad from the latest request, or null before the first request; each request replaces it.
     */
    private RewardedVideoAd rewardedVideoAd;
    private Gson gson;
    /**
     * Shared event channel, replaced by setCallbackContext when the plugin is initialised again.
     */
    private CallbackContext callbackContext;

    CordovaRewardedAd(CallbackContext callbackContext) {
        gson = new Gson();
        this.callbackContext = callbackContext;
    }

    void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Request for Rewarded Ad.
     */
    public void requestAd(Activity activity, JSONObject rewardedVideoData) {

        try {

            // Destroying first keeps at most one rewarded ad alive at a time.
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }

            // getString throws JSONException when videoAdUnitId is absent, which skips both
            // construction and load.
            rewardedVideoAd = new RewardedVideoAd(
                    rewardedVideoData.getString(VIDEO_AD_UNIT_ID),
                    this);

            // Load is posted to the UI thread; the lambda loads the ad made by this request, so
            // back-to-back requests load each ad once.
            final RewardedVideoAd requestedAd = rewardedVideoAd;
            activity.runOnUiThread(() -> requestedAd.load(activity));

        } catch (JsonSyntaxException | JSONException jsonSyntaxException) {
            // The request is answered with an error-status event whose message is the exception's
            // text.
            CallbackContextHelper.getInstance()
                    .sendErrorEventWithPlainTextMessage(
                            REWADED_VIDEO_ON_AD_FAILED_TO_LOAD, jsonSyntaxException.getMessage(), callbackContext);
        }
    }

    /**
     * Displays loaded Rewarded Ad.
     */
    public void showAd(Activity activity) {
        // Without a prior request nothing is shown here; the plugin entry point sends the
        // not-found error instead.
        if (rewardedVideoAd != null) {
            // The field is read when the UI thread runs the lambda, so the latest requested ad is
            // the one shown.
            activity.runOnUiThread(() -> rewardedVideoAd.show(activity));
        }
    }

    /**
     * Gson serializes the SDK error object as the message of an error-status event.
     */
    @Override
    public void onAdFailedToLoad(ZalneliaAdsError error) {
        CallbackContextHelper.getInstance()
                .sendErrorEventWithJsonObject(REWADED_VIDEO_ON_AD_FAILED_TO_LOAD, error, callbackContext);
    }

    /**
     * Events with no data carry an empty string as their message.
     */
    @Override
    public void onAdLoaded() {
        CallbackContextHelper.getInstance()
                .sendSuccessEvent(REWADED_VIDEO_ON_AD_LOADED, "", callbackContext);
    }

    @Override
    public void onAdDisplayed() {
        CallbackContextHelper.getInstance()
                .sendSuccessEvent(REWADED_VIDEO_ON_AD_DISPLAYED, "", callbackContext);
    }

    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError error) {
        CallbackContextHelper.getInstance()
                .sendErrorEventWithJsonObject(REWADED_VIDEO_ON_AD_FAILED_TO_DISPLAY, error, callbackContext);
    }

    @Override
    public void onAdClosed() {
        CallbackContextHelper.getInstance()
                .sendSuccessEvent(REWADED_VIDEO_ON_AD_CLOSED, "", callbackContext);
    }

    @Override
    public void onAdLeftApplication() {
        CallbackContextHelper.getInstance()
                .sendSuccessEvent(REWADED_VIDEO_ON_AD_LEAVING_APPLICATION, "", callbackContext);
    }

    /**
     * The RewardItem is serialized by Gson into the message; if serialization throws
     * JsonIOException, JavaScript gets an error event with this same name instead.
     */
    @Override
    public void onUserRewardEarned(RewardItem rewardItem) {
        CallbackContextHelper.getInstance()
                .sendSuccessEvent(REWADED_VIDEO_ON_USER_REWARD_EARNED, rewardItem, callbackContext);
    }
}
