/*
 * Reads a banner's placement ID and ad size from the view's XML layout attributes, looking each up
 * by name in the app's custom-attribute namespace held in namespace.
 */
package com.zalnelia.sdk.ads.core.banner.parser;

import android.util.AttributeSet;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;

public class BannerAdViewAttributeParser {
    private AttributeSet attributeSet;
    private String namespace = "http://schemas.android.com/apk/res-auto";

    public BannerAdViewAttributeParser(AttributeSet attributeSet) {
        this.attributeSet = attributeSet;
    }

    public String getPlacementId() {
        return attributeSet.getAttributeValue(namespace, "placementId");
    }

    public BannerAdSize getBannerAdSize(){
        // A missing adSize attribute gives null, which getBannerAdSizeByName maps to SMART_BANNER,
        // as it does any unknown name.
        String bannerAdSizeName =  attributeSet.getAttributeValue(namespace, "adSize");
        return BannerAdSize.getBannerAdSizeByName(bannerAdSizeName);
    }
}
