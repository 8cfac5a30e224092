package com.zalnelia.sdk.ads.core.parser;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Turns a raw response string into ad data for the given ad type.
 */
public interface ZalneliaAdsParser {

    /**
     * Throws ZalneliaAdsError when the response cannot be parsed.
     */
    AdData parseResponse(String response, AdType adType) throws ZalneliaAdsError;

}
