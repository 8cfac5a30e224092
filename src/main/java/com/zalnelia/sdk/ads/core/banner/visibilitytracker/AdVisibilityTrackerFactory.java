/*
 * Pairs one trackable ad with the ViewTreeObserver it is given to build an AdVisibilityTracker.
 */
package com.zalnelia.sdk.ads.core.banner.visibilitytracker;

import android.view.ViewTreeObserver;

/**
 * Creates {@link AdVisibilityTracker}s.
 */
public class AdVisibilityTrackerFactory {

    /**
     * Each call builds a new tracker, and nothing is cached or shared between calls.
     */
    public AdVisibilityTracker createAdVisibilityTracker(VisibilityTrackableAd visibilityTrackableAd,
                                                         ViewTreeObserver viewTreeObserver) {
        return new AdVisibilityTracker(visibilityTrackableAd, viewTreeObserver);
    }
}
