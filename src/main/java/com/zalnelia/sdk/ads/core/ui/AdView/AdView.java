package com.zalnelia.sdk.ads.core.ui.AdView;

import android.content.Context;
import android.view.View;

/**
 * A view that renders one ad and reports its events to an {@link AdViewListener}.
 */
public interface AdView {

    /**
     * @param ad the ad content: an image URL or HTML markup, depending on the view
     */
    void loadAd(String ad);

    /**
     * The listener receives the view's click, load and layout events.
     */
    void setAdViewListener(AdViewListener adViewListener);

    /**
     * Releases the view; it is not expected to load again.
     */
    void destroy();

    /**
     * @return the view to add to the layout
     */
    View getAdView();

    Context getContext();
}
