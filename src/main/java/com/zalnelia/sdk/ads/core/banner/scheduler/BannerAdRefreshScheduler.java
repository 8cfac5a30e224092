package com.zalnelia.sdk.ads.core.banner.scheduler;

import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class BannerAdRefreshScheduler {

    private Runnable action;

    private ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;

    private Disposable timerDisposable;

    private int refreshRate = 30;

    /**
     * @param zalneliaAdsRxSchedulers RxSchedulers for thread handling
     * @param runnableBannerRefresh  Runnable for another ad refresh
     */
    public BannerAdRefreshScheduler(ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers,
                                    Runnable runnableBannerRefresh) {
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        action = runnableBannerRefresh;
    }

    /**
     * Start the refresh rate timer.
     * Checks for already active timer and will only start a new one if necessary.
     */
    public void start() {

        // Without this guard a second start() would run two intervals and refresh twice per
        // period.
        if (timerDisposable == null || timerDisposable.isDisposed()) {

            // The interval waits refreshRate seconds before the first refresh and then repeats at
            // that period. refreshRate is read only here, so setRefreshRate takes effect only
            // after stop() and start().
            timerDisposable = Observable.interval(refreshRate, TimeUnit.SECONDS, zalneliaAdsRxSchedulers.mainThread()).subscribe(aLong -> action.run());
        }

    }

    /**
     * Cancels all upcoming refresh actions
     */
    public void stop() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            // Clearing the reference lets the next start() pass its guard and build a new timer.
            timerDisposable = null;
        }
    }


    /**
     * Sets the rate the ad should be refreshed in given seconds
     *
     * @param refreshRate in seconds
     */
    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }
}
