/*
 * Looks up the response parser registered for an ad provider in a map supplied at construction. A
 * provider with no entry raises ZalneliaAdsError with NoAdsParserFound instead of returning null.
 */
package com.zalnelia.sdk.ads.core.parser;

import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

import java.util.Map;

public class ZalneliaAdsParserFactory {

    private Map<AdProvider, ZalneliaAdsParser> zalneliaAdsParserMap;

    public ZalneliaAdsParserFactory(Map<AdProvider, ZalneliaAdsParser> zalneliaAdsParserMap) {
        this.zalneliaAdsParserMap = zalneliaAdsParserMap;
    }

    public ZalneliaAdsParser getZalneliaAdParser(AdProvider adProvider) throws ZalneliaAdsError {
        // Uses containsKey, so a provider mapped to a null parser returns null rather than
        // throwing.
        if (!zalneliaAdsParserMap.containsKey(adProvider)) {
            throw new ZalneliaAdsError(ErrorCodes.NoAdsParserFound);
        }
        return zalneliaAdsParserMap.get(adProvider);
    }
}
