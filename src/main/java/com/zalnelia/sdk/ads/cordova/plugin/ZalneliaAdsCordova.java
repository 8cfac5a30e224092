/*
 * Receives Cordova actions from JavaScript, reads the first argument as a JSON request or uses an
 * empty object when there are no arguments, and dispatches by action name. The "initialise" action
 * configures the SDK and stores its callback as the global channel for all ad events. Request
 * actions lazily create one reusable helper per ad type bound to that channel, and show actions
 * report an error event on the channel when no helper exists yet. A helper created before
 * "initialise" holds a null channel until "initialise" runs and rebinds it. Apart from argument
 * errors, other actions never answer their own callback.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.BANNER_ON_FAILED_TO_RECEIVE_AD;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.INITIALIZATION_COMPLETED;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_FAILED_TO_DISPLAY;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_FAILED_TO_DISPLAY;

import com.zalnelia.sdk.ads.ZalneliaAds;
import com.zalnelia.sdk.ads.cordova.plugin.banner.CordovaBannerAd;
import com.zalnelia.sdk.ads.initialization.InitializationStatus;
import com.zalnelia.sdk.ads.initialization.OnZalneliaAdsInitializationCompleted;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.settings.Settings;
import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin entry point that dispatches JavaScript actions to the Zalnelia Ads SDK.
 */
public class ZalneliaAdsCordova extends CordovaPlugin {

    private String TAG = "ZalneliaAdsCordova";
    /**
     * Callback from the latest "initialise" call, or null before it; every ad event and not-found
     * error is sent here.
     */
    private CallbackContext globalCallbackContext;
    private CordovaInterstitialAd cordovaInterstitialAd;
    private CordovaRewardedAd cordovaRewardedAd;
    private CordovaBannerAd cordovaBannerAd;
    private Gson gson;

    public ZalneliaAdsCordova(){
        gson = new Gson();
    }

    /**
     * Returns false for an unknown action, so Cordova reports it to JavaScript as an invalid action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject request;

        try {
            // getJSONObject throws when the first argument is not an object, for example ["abc"];
            // that error is sent to this call's own callback.
            if(args.length() > 0){
                request = args.getJSONObject(0);
            }
            else{
                request = new JSONObject();
            }
        }
        catch (JSONException jsonException){
            callbackContext.error("Error encountered: " + jsonException.getMessage());
            return false;
        }

        // The callback from "initialise" is kept as the shared channel for every later ad event,
        // and ad helpers created before it send their events there from then on.
        if (action.equals("initialise")) {
            // Stored before the helpers are rebound, so helpers created later also receive this
            // channel through their constructors.
            this.globalCallbackContext = callbackContext;
            if (cordovaInterstitialAd != null) {
                cordovaInterstitialAd.setCallbackContext(callbackContext);
            }
            if (cordovaRewardedAd != null) {
                cordovaRewardedAd.setCallbackContext(callbackContext);
            }
            if (cordovaBannerAd != null) {
                cordovaBannerAd.setCallbackContext(callbackContext);
            }
            // The same callback is passed in, so the initialization-completed event goes to the
            // new global channel.
            initialise(request, callbackContext);
        }
        else if (action.equals("requestInterstitial")) {
            requestInterstitial(request);
        }
        else if (action.equals("showInterstitial")) {
            showInterstitial();
        }
        else if (action.equals("requestRewardVideo")) {
            requestRewardedAd(request);
        }
        else if (action.equals("showRewardVideo")) {
            showRewardedAd();
        }
        else if(action.equals("requestBanner")){
            requestBannerAd(request);
        }
        else if(action.equals("showBanner")){
            showBannerAd();
        }
        else if(action.equals("hideBanner")){
            hideBannerAd();
        }
        else {
            return false;
        }

        // Returning true only means the action was recognised; outcomes arrive later as events on
        // the global callback.
        return true;
    }

    /**
     * Any missing boolean key reads as false through optBoolean. On completion, the ad network
     * status map is sent as the message of an INITIALIZATION_COMPLETED success event.
     */
    public void initialise(JSONObject initializationData, final CallbackContext callbackContext) {

        Settings settings = new Settings();
        settings.setCOPPACompliant(initializationData.optBoolean("isCOPPACompliant"));
        settings.setDebugModeEnabled(initializationData.optBoolean("isDebugModeEnabled"));
        settings.setTestModeEnabled(initializationData.optBoolean("isTestModeEnabled"));
        settings.setWithUserConsent(initializationData.optBoolean("withUserConsent"));
        // The consent string is "" when it is missing.
        settings.setGdprConsentString(initializationData.optString("gdprConsentString"));

        // The completion callback sends to the callbackContext passed in here, not to the field,
        // so a later "initialise" does not redirect this pending completion.
        ZalneliaAds.initialize(this.cordova.getActivity(), settings, new OnZalneliaAdsInitializationCompleted() {
            @Override
            public void onInitializationCompleted(InitializationStatus status) {
                CallbackContextHelper.getInstance()
                        .sendSuccessEvent(INITIALIZATION_COMPLETED, status.getAdNetworkStatusMap(), callbackContext);
            }
        });
    }

    private void requestInterstitial(JSONObject interstitialData){

        // One helper per ad type is created lazily and reused; initialise hands it its channel.
        if (cordovaInterstitialAd == null) {
            // Uses whatever the global channel is at this moment, which is null if "initialise"
            // has not run yet.
            cordovaInterstitialAd = new CordovaInterstitialAd(globalCallbackContext);
        }

        cordovaInterstitialAd.requestInterstitial(cordova.getActivity(), interstitialData);
    }

    private void showInterstitial(){


        // A not-found error is sent only when no interstitial was ever requested; a failed request
        // still leaves a helper in place.
        if (cordovaInterstitialAd != null) {
            cordovaInterstitialAd.showInterstitial(cordova.getActivity());
        }
        else{
            CallbackContextHelper.getInstance()
                    .sendErrorEventWithPlainTextMessage(
                            INTERSTITIAL_ON_AD_FAILED_TO_DISPLAY,
                            "InterstitialAd not found. Please request interstitial ad first.", globalCallbackContext);
        }
    }

    private void requestRewardedAd(JSONObject rewardedVideoData) {

        if (cordovaRewardedAd == null) {
            // Created once and reused, so later requests replace the ad inside the same helper.
            cordovaRewardedAd = new CordovaRewardedAd(globalCallbackContext);
        }

        cordovaRewardedAd.requestAd(cordova.getActivity(), rewardedVideoData);
    }

    private void showRewardedAd() {

        // Reports an error when showing before any rewarded request, using the rewarded
        // failed-to-display event name.
        if (cordovaRewardedAd != null) {
            cordovaRewardedAd.showAd(cordova.getActivity());
        }
        else{
            CallbackContextHelper.getInstance()
                    .sendErrorEventWithPlainTextMessage(
                            REWADED_VIDEO_ON_AD_FAILED_TO_DISPLAY,
                            "RewardedAd not found. Please request rewarded ad first.", globalCallbackContext);
        }
    }

    private void requestBannerAd(JSONObject bannerAdData){
        if (cordovaBannerAd == null) {
            // The banner helper also gets a schedulers object; like the other helpers, it is
            // created once and then reused.
            cordovaBannerAd = new CordovaBannerAd(globalCallbackContext, new ZalneliaAdsRxSchedulers());
        }
        cordovaBannerAd.requestAd(cordova.getActivity(), bannerAdData);
    }

    private void showBannerAd(){
        if (cordovaBannerAd != null) {
            cordovaBannerAd.show(cordova.getActivity());
        }
        else{
            // Reported under the banner failed-to-receive event name, because no banner
            // display-failure event exists.
            CallbackContextHelper.getInstance()
                    .sendErrorEventWithPlainTextMessage(
                            BANNER_ON_FAILED_TO_RECEIVE_AD,
                            "Banner ad not found. Please request banner ad first.", globalCallbackContext);
        }
    }

    private void hideBannerAd(){
        // Unlike show, hiding before any banner request does nothing and sends no event.
        if (cordovaBannerAd != null) {
            cordovaBannerAd.hide(cordova.getActivity());
        }
    }
}
