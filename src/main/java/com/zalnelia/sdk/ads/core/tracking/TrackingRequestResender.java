/*
 * Retries tracking requests that failed earlier: callers queue them with addFailedTrackRequest and
 * then call start. start runs a timer on the io scheduler that takes one request from the queue on
 * each tick and sends it through ZalneliaAdsTracker. The timer stops itself on the first tick that
 * finds the queue empty, and stop ends it early. Requests added after the timer has stopped wait
 * until start is called again.
 */
package com.zalnelia.sdk.ads.core.tracking;

import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class TrackingRequestResender {

    private Disposable timerDisposable;
    /**
     * Filled by callers and drained on the io scheduler, so the queue is a concurrent one.
     */
    private Queue<TrackingRequest> trackingRequests = new ConcurrentLinkedQueue<>();
    /**
     * Seconds between ticks; the first tick also waits this long. With three queued requests, they
     * go out at 5, 10 and 15 seconds, and the tick at 20 seconds finds the queue empty and stops
     * the timer.
     */
    private int refreshRate = 5;

    private ZalneliaAdsTracker zalneliaAdsTracker;

    ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;
    private LoggingUtilAds loggingUtilAds;

    public TrackingRequestResender(ZalneliaAdsTracker zalneliaAdsTracker, ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers, LoggingUtilAds loggingUtilAds) {
        this.zalneliaAdsTracker = zalneliaAdsTracker;
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        this.loggingUtilAds = loggingUtilAds;
    }

    public void addFailedTrackRequest(TrackingRequest request) {
        trackingRequests.add(request);
    }

    public synchronized void start() {

        // A running timer is kept, so repeated start calls never create a second one, and
        // synchronized keeps two callers from both passing this check.
        if (timerDisposable == null || timerDisposable.isDisposed()) {
            this.timerDisposable = Observable
                    .interval(refreshRate, TimeUnit.SECONDS, zalneliaAdsRxSchedulers.io())
                    .subscribe(t -> {
                        if (!trackingRequests.isEmpty()) {
                            TrackingRequest request = trackingRequests.poll();
                            sendFailedRequest(request);
                        } else {
                            timerDisposable.dispose();
                            timerDisposable = null;
                        }
                    }, throwable -> loggingUtilAds.error(throwable.getMessage()));
        }
    }

    /**
     * A resend that fails is only logged; the request is not put back in the queue.
     */
    private void sendFailedRequest(TrackingRequest request) {
        zalneliaAdsTracker.send(request)
                .subscribeOn(zalneliaAdsRxSchedulers.io())
                .observeOn(zalneliaAdsRxSchedulers.mainThread())
                .subscribe(response -> {
                    loggingUtilAds.debug(response);
                }, throwable -> loggingUtilAds.error(throwable.getMessage()));
    }

    public void stop() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    public Disposable getTimerDisposable() {
        return timerDisposable;
    }
}
