package com.zalnelia.sdk.ads.core.tracking;

import android.content.Context;

import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.core.request.BaseRequest;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.providers.AdProvider;

/**
 * A tracking call (burl or impression): a GET of the given URL whose answer is not parsed.
 */
public class TrackingRequest extends BaseRequest {

    private String url;

    public TrackingRequest(Context context, String url) {
        // A tracking call has no ad type, no listener and no provider.
        super(context, AdType.NONE, RequestType.TRACKING, null, AdProvider.NONE);
        this.url = url;
    }

    @Override
    public String getUrl() {
        // The given URL, unchanged.
        return url;
    }
}
