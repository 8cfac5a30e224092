package com.zalnelia.sdk.ads.utils.error;

/**
 * The errors the SDK reports, each with a message that says what went wrong.
 */
public enum ErrorCodes {
    // SDK state and arguments
    NotInitialized("The SDK is not initialized"),
    NoSDKConfigFound("No SDK config was found"),
    /**
     * This message is a format string; pass it through String.format with the application id.
     */
    NoConfigUrlFoundForApplicationId("No config url was found for application id %s"),
    NoAdapterFound("No ad network adapter was found for the ad unit"),
    NoAdsParserFound("No ad response parser was found for the ad provider"),
    NonActivityContext("The context is not an Activity"),
    NullContext("The context is null"),
    NullPlacementId("The ad unit id is null"),
    NullAdSize("The banner ad size is null"),
    NotLoaded("The ad is not loaded"),
    ViewDestroyed("The banner view has been destroyed"),

    // Network
    InvalidUrl("The request url is invalid"),
    UnAuthorized("The request was not authorized"),
    ConnectionError("The server could not be reached"),
    UnKnown("An unknown error occurred"),

    // Ad responses
    NoFill("No ad was available for the request"),
    InvalidResponse("The ad response is invalid"),
    InvalidAdType("The ad type is not supported"),
    EmptyAdData("The ad data is empty"),

    // Ad display
    AssetDownload("The ad asset could not be downloaded"),
    AdHtmlNotLoaded("The ad HTML could not be loaded"),
    PlayerError("The ad could not be played");

    private final String message;

    ErrorCodes(String message) {
        this.message = message;
    }

    /**
     * @return The message of this error; NoConfigUrlFoundForApplicationId's is a format that takes
     * the application id.
     */
    public String getMessage() {
        // Only NoConfigUrlFoundForApplicationId has a %s placeholder; every other message can be
        // used as it is.
        return message;
    }
}
