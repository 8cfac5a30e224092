/*
 * Turns a raw ad-server body into generic AdData by handing it to the response class, which parses
 * it in its constructor; any error that parse records is thrown as the SDK's error exception
 * instead of being returned.
 */
package com.zalnelia.sdk.ads.providers.improvedigital;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.parser.ZalneliaAdsParser;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

public class ImproveDigitalAdsParser implements ZalneliaAdsParser {

    @Override
    public AdData parseResponse(String baseResponse, AdType adType) throws ZalneliaAdsError {
        ImproveDigitalResponse improveDigitalResponse = new ImproveDigitalResponse(baseResponse, adType);
        if (improveDigitalResponse.isError()) {
            throw new ZalneliaAdsError(improveDigitalResponse.getError());
        }

        // create generic ad data with specific Improve Digital information
        return new AdData(improveDigitalResponse);
    }

}
