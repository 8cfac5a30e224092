/*
 * Shows an HTML ad in an AdWebView that fills this FrameLayout and reports its lifecycle to an
 * AdViewListener. The nested AdWebViewClient turns WebView events into listener calls: a finished
 * page becomes load finished, any link navigation becomes a click, and an error on the main page
 * becomes a load error. Each layout pass also notifies the listener.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

public class HTMLAdView extends FrameLayout implements AdView {

    private AdWebView adWebView;
    private AdViewListener adViewStateListener;

    public HTMLAdView(Context context, AdWebView adWebView) {
        super(context);
        this.adWebView = adWebView;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.adWebView.setLayoutParams(layoutParams);
        this.adWebView.setWebViewClient(new AdWebViewClient());
        addView(this.adWebView);
    }

    @Override
    public void loadAd(String ad) {
        // The markup is loaded as a page with a fixed base URL, so relative references inside it
        // resolve against that base. This must not be called after destroy, which drops adWebView.
        adWebView.loadDataWithBaseURL("https://ad.360yield.com/adm", ad, "text/html", "UTF-8", null);
    }

    @Override
    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewStateListener = adViewListener;

    }

    @Override
    public void destroy() {
        // The listener is cleared first so that WebView callbacks arriving during or after cleanup
        // reach no one; the web view is then cleaned up and removed from this layout.
        adViewStateListener = null;
        adWebView.cleanUp();
        adWebView = null;
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // This runs on every layout pass, not only the first, so the listener can be told more
        // than once.
        if (adViewStateListener != null) {
            adViewStateListener.onAdViewLaidOut();
        }
    }

    @Override
    public View getAdView() {
        return this;
    }

    public class AdWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (adViewStateListener != null) {
                adViewStateListener.onAdViewLoadFinished();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (adViewStateListener != null) {
                adViewStateListener.onAdViewClicked(url);
            }
            // Returning true stops the WebView from opening the URL itself, so the ad page stays
            // shown and what happens on a click is left to the listener.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failed main page fails the ad; a failed image, script or pixel inside it does not.
            if (adViewStateListener != null && request.isForMainFrame()) {
                adViewStateListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses on the main page are treated like load failures and report the
            // same error code.
            if (adViewStateListener != null && request.isForMainFrame()) {
                adViewStateListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }
    }

}
