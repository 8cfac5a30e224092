/*
 * Loads one banner ad for the mediation layer and reports its lifecycle through the mediation
 * listener. requestBannerAd checks the context, size and unit id, fetches ad data on the io
 * scheduler and, on the main thread, hands the data to a presenter from the factory, with this
 * object as the presenter's listener. Once the presenter supplies a view, a visibility tracker
 * watches it, and the first positive visibility result sends one tracking request for the burl;
 * when that succeeds, the impression is reported as displayed. destroy releases the listener,
 * tracker, pending request, presenter and view, and the null checks in later callbacks then skip
 * the listener.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdPresenterFactory;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdViewFactory;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdsPresenter;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.AdVisibilityTracker;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.AdVisibilityTrackerFactory;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.VisibilityTrackableAd;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequest;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequestResender;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.disposables.Disposable;

/**
 * This class uses Zalnelia SDK logic to request an ad and returns a View object that's
 * added to the view passed from mediation.
 */
public class ZalneliaMediationBannerAd implements MediationBannerAd,
        BannerAdsPresenter.BannerAdsPresenterListener, VisibilityTrackableAd {

    /**
     * Passed as the context argument of every error this class creates, so the error shows that it
     * came from the banner adapter.
     */
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationBannerAd";
    private MediationBannerAdListener mediationBannerAdListener;
    private BannerAdPresenterFactory bannerAdPresenterFactory;
    private ZalneliaAdsApiClient zalneliaAdsApiClient;
    private ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;
    private BannerAdViewFactory bannerAdViewFactory;
    private Context context;
    private AdData adData;
    private View adView;
    private BannerAdsPresenter bannerAdsPresenter;
    /**
     * Set only by destroy; once it is true, requestBannerAd returns at once, so a destroyed object
     * cannot start a new load.
     */
    private boolean isDestroyed;
    private ZalneliaAdsTracker zalneliaAdsTracker;
    /**
     * Becomes true only after a tracking response succeeds; after that, callBurl sends nothing
     * more for this ad.
     */
    private boolean burlTracked;
    private AdVisibilityTracker adVisibilityTracker;
    private AdVisibilityTrackerFactory adVisibilityTrackerFactory;
    /**
     * Kept so that destroy can cancel an ad data request that is still running, before its success
     * or error lambda runs.
     */
    private Disposable adRequestDisposable;
    private TrackingRequestResender trackingRequestResender;
    private LoggingUtilAds loggingUtilAds;

    public ZalneliaMediationBannerAd(MediationBannerAdListener mediationBannerAdListener,
                                    BannerAdPresenterFactory bannerAdPresenterFactory,
                                    ZalneliaAdsApiClient zalneliaAdsApiClient,
                                    ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers,
                                    BannerAdViewFactory bannerAdViewFactory,
                                    ZalneliaAdsTracker zalneliaAdsTracker,
                                    LoggingUtilAds loggingUtilAds,
                                    AdVisibilityTrackerFactory adVisibilityTrackerFactory,
                                    TrackingRequestResender trackingRequestResender) {
        this.mediationBannerAdListener = mediationBannerAdListener;
        this.bannerAdPresenterFactory = bannerAdPresenterFactory;
        this.zalneliaAdsApiClient = zalneliaAdsApiClient;
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        this.bannerAdViewFactory = bannerAdViewFactory;
        this.zalneliaAdsTracker = zalneliaAdsTracker;
        this.loggingUtilAds = loggingUtilAds;
        this.adVisibilityTrackerFactory = adVisibilityTrackerFactory;
        this.trackingRequestResender = trackingRequestResender;
    }

    /**
     * The checks run in a fixed order: destroyed state, Activity context, ad size, then unit id.
     * The first failing check is reported with this object and ends the call, so no network
     * request is made. Any context that is not an Activity, such as an application context, fails
     * with NonActivityContext.
     */
    public void requestBannerAd(Context context, MediationBannerAdRequest request) {
        if (isDestroyed) {
            return;
        }

        if (!(context instanceof Activity)) {
            mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(
                    ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(),
                    ERROR_CONTEXT), this);
            return;
        }

        if (request.getAdSize() == null) {
            mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullAdSize,
                    "Failed to request banner with unsupported size: null",
                    ERROR_CONTEXT), this);
            return;
        }

        if (request.getAdUnitId() == null) {
            mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullPlacementId,
                    "Failed to request banner with invalid adUnitId: null",
                    ERROR_CONTEXT), this);
            return;
        }

        // Stored only after every check passes; callBurl later uses it to build the tracking
        // request.
        this.context = context;

        // Asks for a banner of the requested size with the STATIC request type; the fifth argument
        // is passed as null.
        ImproveDigitalRequest adDataRequest = new ImproveDigitalRequest(context, request.getAdUnitId(),
                AdType.BANNER, RequestType.STATIC, null, request.getAdSize());

        // The load runs on the io scheduler, and the result is delivered on the main thread, so
        // renderAd and the listener calls run on the main thread.
        adRequestDisposable = zalneliaAdsApiClient.loadAd(adDataRequest)
                .subscribeOn(zalneliaAdsRxSchedulers.io())
                .observeOn(zalneliaAdsRxSchedulers.mainThread())
                .subscribe(adData -> {
                    // Saved before rendering because renderAd reads the field rather than a
                    // parameter, and callBurl reads it later to get the burl.
                    this.adData = adData;

                    renderAd(context);
                }, throwable -> mediationBannerAdListener.onAdFailedToLoad((ZalneliaAdsError) throwable, this));
    }

    /**
     * If the factory returns null for the fetched data, nothing is loaded, and the failure is
     * reported with the InvalidAdType code.
     */
    private void renderAd(Context context) {
        bannerAdsPresenter = bannerAdPresenterFactory.createBannerAdsPresenter(context, adData, bannerAdViewFactory);

        if (bannerAdsPresenter != null) {
            // The listener is set before load so that presenter callbacks such as onAdLoaded and
            // onAdError reach this object.
            bannerAdsPresenter.setListener(this);
            bannerAdsPresenter.load();
        } else {
            mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.InvalidAdType,
                    "Failed to request banner with invalid adUnitId: null",
                    ERROR_CONTEXT), this);
        }
    }

    @Override
    public View getView() {
        // Null until the presenter reports onAdLoaded, and null again after destroy.
        return adView;
    }

    @Override
    public void destroy() {
        //prevent calling listener callbacks if destroyed
        isDestroyed = true;
        mediationBannerAdListener = null;
        //prevent memory leaks
        if (adVisibilityTracker != null) {
            adVisibilityTracker.destroy();
        }
        // Disposing a pending load means neither its success lambda nor its error lambda runs
        // after teardown.
        if (adRequestDisposable != null && !adRequestDisposable.isDisposed()) {
            adRequestDisposable.dispose();
        }
        if (bannerAdsPresenter != null) {
            bannerAdsPresenter.destroy();
            // Set to null so that a second call to destroy does not destroy the presenter again.
            bannerAdsPresenter = null;
        }

        context = null;
        adData = null;
        adView = null;
    }

    @Override
    public void onAdViewLaidOut(BannerAdsPresenter bannerAdsPresenter) {
        //NOOP
    }

    @Override
    public void onAdLoaded(BannerAdsPresenter bannerAdsPresenter, View adView) {
        // The view is stored before the listener is told, so getView already returns it inside the
        // listener's onAdLoaded.
        this.adView = adView;
        if (mediationBannerAdListener != null) {
            this.mediationBannerAdListener.onAdLoaded(this);
        }
        // Visibility tracking starts only once a view exists and uses that view's
        // ViewTreeObserver; results arrive in onVisibilityResult.
        adVisibilityTracker = adVisibilityTrackerFactory.createAdVisibilityTracker(this, adView.getViewTreeObserver());
        adVisibilityTracker.start();
    }

    @Override
    public void onAdClicked(BannerAdsPresenter bannerAdsPresenter) {
        // A click is reported to mediation only as leaving the application; this class sends no
        // click tracking.
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdError(BannerAdsPresenter bannerAdsPresenter, ZalneliaAdsError zalneliaAdsError) {
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdFailedToLoad(zalneliaAdsError, this);
        }
    }

    public boolean isBurlTracked() {
        return burlTracked;
    }

    public void setBurlTracked(boolean burlTracked) {
        this.burlTracked = burlTracked;
    }

    @Override
    public Rect positionOnScreen() {
        // NOT USED
        return new Rect();
    }

    @Override
    public boolean isVisible() {
        // Returns false before a view has loaded and after destroy clears it; otherwise it uses
        // View.isShown, which is true only when the view and all its ancestors are VISIBLE.
        if (adView == null) {
            return false;
        }
        return adView.isShown();
    }

    @Override
    public void onVisibilityResult(int percentageVisible) {
        // any visible percentage more than 0 counts as impression
        if (percentageVisible > 0) {
            // The tracker is stopped first, so a single positive result, even 1 percent, ends
            // visibility tracking and leads to one callBurl call.
            adVisibilityTracker.destroy();
            callBurl();
        }
    }

    private void callBurl() {
        // Sends nothing if tracking has already succeeded, if destroy has cleared adData, or if
        // the ad has no burl.
        if (!burlTracked && adData != null && adData.getBurl() != null) {
            TrackingRequest request = new TrackingRequest(context, adData.getBurl());
            zalneliaAdsTracker.send(request).subscribeOn(zalneliaAdsRxSchedulers.io())
                    .observeOn(zalneliaAdsRxSchedulers.mainThread())
                    .subscribe(trackingResponse -> {
                        // onAdDisplayed is reported only after the tracking call succeeds, so a
                        // failed burl request gives no displayed event from this class.
                        if (mediationBannerAdListener != null) {
                            mediationBannerAdListener.onAdDisplayed();
                        }
                        setBurlTracked(true);
                    }, throwable -> {
                        // log error, the listener is not notified
                        loggingUtilAds.error("Banner burl tracking failed");
                        // add the failed request to resender and start resending
                        trackingRequestResender.addFailedTrackRequest(request);
                        // After a failure, the request is queued with the resender, the resender
                        // is started, and burlTracked stays false.
                        trackingRequestResender.start();
                    });
        }
    }
}
