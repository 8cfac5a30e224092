/*
 * Handles page events for an HTML interstitial shown in a WebView. The first page finish reports
 * display to the interstitial's listener and fires its burl tracking request. Every navigation is
 * handed to an external ACTION_VIEW activity. Load or HTTP errors on the main frame report a
 * display failure and close the hosting activity. The displayed flag is the only field that
 * changes after construction.
 */
package com.zalnelia.sdk.ads.core.base.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequest;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequestResender;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationInterstitialAd;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AdWebViewClient extends WebViewClient {

    private Activity activity;

    private ZalneliaMediationInterstitialAd interstitialAd;
    private TrackingRequestResender trackingRequestResender;
    private ZalneliaAdsTracker zalneliaAdsTracker;
    /**
     * Set by the first onPageFinished and never cleared, so one client instance reports display at
     * most once.
     */
    private boolean displayed;

    public AdWebViewClient(Activity activity, ZalneliaMediationInterstitialAd interstitialAd, ZalneliaAdsTracker zalneliaAdsTracker, TrackingRequestResender trackingRequestResender) {

        this.activity = activity;
        this.interstitialAd = interstitialAd;
        this.zalneliaAdsTracker = zalneliaAdsTracker;
        this.trackingRequestResender = trackingRequestResender;

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // onPageFinished can run more than once for one ad, for example after redirects or frame
        // loads; only the first run reports display and sends burl.
        if (displayed) {
            return;
        }
        displayed = true;
        interstitialAd.getAdListener().onAdDisplayed();

        // A null burl skips only the tracking; the display has already been reported.
        if(interstitialAd.getAdData().getBurl() != null) {

            TrackingRequest trackingRequest = new TrackingRequest(activity, interstitialAd.getAdData().getBurl());

            // The request is sent on the computation scheduler and its result is handled on the
            // main thread; a success message is only logged.
            zalneliaAdsTracker.send(trackingRequest)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (message) -> LoggingUtilAds.d(message),
                            (throwable) -> {
                                LoggingUtilAds.e("Interstitial html burl tracking failed");
                                // A failed burl request is queued on the resender, and start() is
                                // called so the queued request is picked up.
                                trackingRequestResender.addFailedTrackRequest(trackingRequest);
                                trackingRequestResender.start();
                            }
                    );

        }

    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Leaving the application is reported before the intent is tried, so the listener hears it
        // even if no activity can open the url.
        interstitialAd.getAdListener().onAdLeftApplication();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (NullPointerException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returning true stops the WebView from loading the url itself, so any link or redirect
        // from the ad leaves the app instead of replacing the ad.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload is also called for failed subresources; only a failed main page reports a
        // display failure and finishes the activity.
        super.onReceivedError(view, request, error);
        if (!request.isForMainFrame()) {
            return;
        }

        // Failures from both error callbacks are reported with the same PlayerError code and the
        // interstitial's error context.
        interstitialAd.getAdListener().onAdFailedToDisplay(
                new ZalneliaAdsError(ErrorCodes.PlayerError, ErrorCodes.PlayerError.getMessage(), ZalneliaMediationInterstitialAd.ERROR_CONTEXT)
        );

        // Finishing the activity closes the interstitial screen after a failed main page; with a
        // null activity only the failure is reported.
        if (activity != null) {
            activity.finish();
        }

    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // An HTTP error status on the main page ends the ad in the same way as a load error.
        super.onReceivedHttpError(view, request, errorResponse);
        if (!request.isForMainFrame()) {
            return;
        }

        interstitialAd.getAdListener().onAdFailedToDisplay(
                new ZalneliaAdsError(ErrorCodes.PlayerError, ErrorCodes.PlayerError.getMessage(), ZalneliaMediationInterstitialAd.ERROR_CONTEXT)
        );

        if (activity != null) {
            activity.finish();
        }

    }


}
