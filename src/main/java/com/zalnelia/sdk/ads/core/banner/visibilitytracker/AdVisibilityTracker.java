package com.zalnelia.sdk.ads.core.banner.visibilitytracker;

import android.view.ViewTreeObserver;

public class AdVisibilityTracker {

    private VisibilityTrackableAd visibilityTrackableAd;
    private ViewTreeObserver viewTreeObserver;

    // whether globalLayoutListener is currently added to viewTreeObserver, to avoid adding it twice.
    private boolean isListenerRegistered;

    /**
     * Runs on every layout pass of the observed tree and reports 100 or 0 each time, not only when
     * visibility changes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // destroy() nulls the ad, and a layout callback that is already queued can still
            // arrive afterwards.
            if (visibilityTrackableAd == null) return;
            visibilityTrackableAd.onVisibilityResult(calculateVisibilityPercentage());
        }
    };

    /**
     * Constructor
     *
     * @param visibilityTrackableAd ad receiving the visibility results
     * @param viewTreeObserver      tracking visibility if ad or tracking container(s)
     */
    public AdVisibilityTracker(VisibilityTrackableAd visibilityTrackableAd,
                               ViewTreeObserver viewTreeObserver) {
        this.visibilityTrackableAd = visibilityTrackableAd;
        this.viewTreeObserver = viewTreeObserver;
    }

    /**
     * To start tracking on Original thread calling this method.
     */
    public void start() {
        if (visibilityTrackableAd == null) return;
        // A ViewTreeObserver that is no longer alive throws on add and remove, so it is skipped.
        // The flag stops start() from registering the same listener twice.
        if (this.viewTreeObserver != null && this.viewTreeObserver.isAlive() && !isListenerRegistered) {
            this.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
            isListenerRegistered = true;
        }
        // Reports once right away, even when no listener could be registered, so the ad gets a
        // result without waiting for a layout pass.
        visibilityTrackableAd.onVisibilityResult(calculateVisibilityPercentage());
    }

    /**
     * Stops listening for layout changes.
     */
    public void stop() {
        if (this.viewTreeObserver != null && this.viewTreeObserver.isAlive()) {
            this.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
            isListenerRegistered = false;
        }
    }

    /**
     * Destroy method for cleanup.
     */
    public void destroy() {
        if (this.viewTreeObserver != null && this.viewTreeObserver.isAlive()) {
            this.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
            isListenerRegistered = false;
        }
        // With the ad cleared, any later start() returns at its first check.
        this.viewTreeObserver = null;
        this.visibilityTrackableAd = null;
    }


    /**
     * Returns 100 if the ad is visible, 0 otherwise.
     */
    private int calculateVisibilityPercentage() {
        return visibilityTrackableAd.isVisible() ? 100 : 0;
    }
}
