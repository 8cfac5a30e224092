package com.zalnelia.sdk.ads.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * ZalneliaAds RxSchedulers.
 */
public class ZalneliaAdsRxSchedulers {

    /**
     * Get the IO scheduler.
     *
     * @return The scheduler for IO work.
     */
    public Scheduler io() {
        return Schedulers.io();
    }

    /**
     * Get the Main Thread (UI)
     *
     * @return The scheduler for the UI.
     */
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Get the computational thread
     *
     * @return The scheduler for the thread.
     */
    public Scheduler computation() {
        return Schedulers.computation();
    }

    /**
     * Creates a new worker
     *
     * @param runnable runnable
     */
    public void scheduleWorker(final Runnable runnable) {
        // Each call gets its own new thread, and the worker is disposed after the runnable
        // returns. If the runnable throws, the disposal step is skipped.
        final Scheduler.Worker worker = Schedulers.newThread().createWorker();
        worker.schedule(() -> {
            runnable.run();
            if (!worker.isDisposed()) {
                worker.dispose(); //Disposes the worker once the runnable has run.
            }
        });
    }
}
