/*
 * Holds the JSON keys read from JavaScript requests, the two keys of every outgoing event, and the
 * event names sent back. The string values, not the constant names, reach JavaScript; for example,
 * REWADED_VIDEO_ON_AD_LOADED sends "RewadedVideoOnAdLoaded" as the event name.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

/**
 * Constants for Zalnelia Ads plugin.
 */
public class ZalneliaAdsCordovaConstant {
    /**
     * The video ad unit id is required by both the interstitial and rewarded requests; the static
     * id is optional and read only for interstitials.
     */
    public static final String VIDEO_AD_UNIT_ID = "videoAdUnitId";
    public static final String STATIC_AD_UNIT_ID = "staticAdUnitId";
    public static final String AD_UNIT_ID = "adUnitId";
    public static final String BANNER_AD_SIZE = "adSize";
    public static final String BANNER_AD_POSITION = "position";

    /**
     * Log tag used for every serialized event that CallbackContextHelper builds.
     */
    public static final String TAG = "ZalneliaAdsCordova";
    /**
     * Each event is one JSON object with exactly these two keys: the event name and its message.
     */
    public static final String EVENT_NAME_KEY = "name";
    public static final String EVENT_MESSAGE_KEY = "message";

    /**
     * Sent when SDK initialization completes, with the ad network status map as its message.
     */
    public static final String INITIALIZATION_COMPLETED = "InitializationCompleted";

    public static final String INTERSTITIAL_ON_AD_LOADED = "InterstitialOnAdLoaded";
    public static final String INTERSTITIAL_ON_AD_FAILED_TO_LOAD = "InterstitialOnAdFailedToLoad";
    public static final String INTERSTITIAL_ON_AD_LEAVING_APPLICATION = "InterstitialOnAdLeavingApplication";
    public static final String INTERSTITIAL_ON_AD_DISPLAYED = "InterstitialOnAdDisplayed";
    public static final String INTERSTITIAL_ON_AD_FAILED_TO_DISPLAY = "InterstitialOnAdFailedToDisplay";
    public static final String INTERSTITIAL_ON_AD_CLOSED = "InterstitialOnAdClosed";

    public static final String REWADED_VIDEO_ON_AD_LOADED = "RewadedVideoOnAdLoaded";
    public static final String REWADED_VIDEO_ON_AD_FAILED_TO_LOAD = "RewadedVideoOnAdFailedToLoad";
    public static final String REWADED_VIDEO_ON_AD_LEAVING_APPLICATION = "RewadedVideoOnAdLeavingApplication";
    public static final String REWADED_VIDEO_ON_AD_DISPLAYED = "RewadedVideoOnAdDisplayed";
    public static final String REWADED_VIDEO_ON_AD_FAILED_TO_DISPLAY = "RewadedVideoOnAdFailedToDisplay";
    public static final String REWADED_VIDEO_ON_AD_CLOSED = "RewadedVideoOnAdClosed";
    public static final String REWADED_VIDEO_ON_USER_REWARD_EARNED = "RewadedVideoOnUserRewardEarned";

    /**
     * Also used by the plugin when JavaScript tries to show a banner that was never requested.
     */
    public static final String BANNER_ON_FAILED_TO_RECEIVE_AD = "BannerOnFailedToReceiveAd";
    public static final String BANNER_ON_LEFT_APPLICATION = "BannerOnLeftApplication";
    public static final String BANNER_ON_RECEIVE_AD = "BannerOnReceiveAd";
    public static final String BANNER_ON_HIDE = "BannerOnHide";
    public static final String BANNER_ON_DISPLAY = "BannerOnDisplay";

}
