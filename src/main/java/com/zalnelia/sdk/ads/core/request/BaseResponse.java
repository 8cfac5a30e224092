package com.zalnelia.sdk.ads.core.request;

import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

import org.json.JSONObject;

/**
 * Common state of a parsed ad response: subclasses parse in their constructor and set isError and
 * error when the response cannot be used.
 */
public abstract class BaseResponse {

    protected AdType adType;
    /**
     * False until a subclass constructor sets it; error stays null unless set.
     */
    protected boolean isError;
    protected ErrorCodes error;

    public BaseResponse(AdType adType) {
        this.adType = adType;
    }

    /**
     * Checks that the JSON response holds every field required for the given response type.
     */
    public abstract boolean validResponse(JSONObject jsonResponse, String type);

    public boolean isError() {
        return isError;
    }

    public ErrorCodes getError() {
        return error;
    }
}
