package com.zalnelia.sdk.ads.core.request;

import android.content.Context;

import com.zalnelia.sdk.ads.providers.AdProvider;

/**
 * Common state for an outgoing ad request; subclasses only supply the full URL.
 */
public abstract class BaseRequest {

    protected Context context;
    protected AdType adType;
    protected RequestType requestType;
    protected RequestListener requestListener;
    protected AdProvider adProvider;

    public BaseRequest(Context context,
                       AdType adType,
                       RequestType requestType,
                       RequestListener requestListener,
                       AdProvider adProvider) {

        this.context = context;
        this.adType = adType;
        this.requestType = requestType;
        this.requestListener = requestListener;
        this.adProvider = adProvider;
    }

    /**
     * Returns the URL without its query string, e.g. "a/b?x=1" gives "a/b"; a URL with no "?"
     * comes back unchanged.
     */
    public String getBaseUrl() {
        //Split on ? to strip parameters, if url doesn't have a parameter then the returned array will only have one item which is the base
        String[] urlBaseAndParameters = getUrl().split("\\?");
        return urlBaseAndParameters[0];
    }

    public AdType getAdType() {
        return adType;
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * Must not return null, since getBaseUrl splits the result directly.
     */
    public abstract String getUrl();

}
