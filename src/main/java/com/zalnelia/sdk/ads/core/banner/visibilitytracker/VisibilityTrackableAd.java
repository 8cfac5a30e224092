package com.zalnelia.sdk.ads.core.banner.visibilitytracker;

import android.graphics.Rect;

/**
 * An ad whose visibility an {@link AdVisibilityTracker} measures.
 */
public interface VisibilityTrackableAd {

    /**
     * @return the ad's rectangle on screen, in pixels
     */
    Rect positionOnScreen();

    /**
     * Whether the ad is shown at all, apart from how much of it is on screen.
     */
    boolean isVisible();

    /**
     * @param percentageVisible how much of the ad is visible, 0 to 100
     */
    void onVisibilityResult(int percentageVisible);
}
