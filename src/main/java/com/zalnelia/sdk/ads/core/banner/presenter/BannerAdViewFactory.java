/*
 * Picks the banner view class from the ad type. Image ads get an ImageAdView, and html ads get
 * either an MRAID view or an HTMLAdView wrapping a new AdWebView.
 */
package com.zalnelia.sdk.ads.core.banner.presenter;

import android.content.Context;

import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.core.ui.AdView.HTMLAdView;
import com.zalnelia.sdk.ads.core.ui.AdView.ImageAdView;
import com.zalnelia.sdk.ads.mraid.MraidViewImpl;

public class BannerAdViewFactory {

    public AdView createBannerAdView(Context context, String adType, boolean isMraid) {
        // The type strings match the cases in BannerAdPresenterFactory, which casts the returned
        // view to the class chosen here.
        switch(adType) {
            case "image":
                return new ImageAdView(context);
            case "html":
                if(isMraid) {
                    return new MraidViewImpl(context);
                } else {
                    return new HTMLAdView(context, new AdWebView(context));
                }
            // Any other type yields null.
            default:
                return null;
        }
    }
}
