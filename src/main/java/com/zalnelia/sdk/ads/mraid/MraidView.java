package com.zalnelia.sdk.ads.mraid;

import android.view.ViewTreeObserver;

import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.mraid.models.MRAIDRect;

/**
 * The ad view a {@link MraidController} drives: runs script in the ad page and reports the
 * view's geometry. Sizes and positions are in pixels.
 */
public interface MraidView extends AdView {

    void addJavascriptInterface(Object obj, String interfaceName);

    void evaluateJavascript(String javascript);

    void loadJavaScriptViaUrl(String javascript);

    /**
     * @return the visible part of the ad on screen, empty when none is visible
     */
    MRAIDRect getVisibleRect();

    /**
     * @return { x, y } of the ad's top-left corner on screen
     */
    int[] getLocationOnScreen();

    /**
     * @param requestedOrientation one of the ActivityInfo.SCREEN_ORIENTATION_ values
     */
    void setRequestedOrientation(int requestedOrientation);

    /**
     * Moves the ad to the given size and offset on the content frame.
     */
    void resize(int width, int height, int offsetX, int offsetY);

    /**
     * Puts a resized ad back in its original place.
     */
    void closeFromResized();

    /**
     * @return the top of the activity content frame on screen
     */
    int getContentViewTop();

    /**
     * Pixels; MRAIDPosition and MRAIDSize are in dp, so values from here need converting before
     * they reach the page.
     */
    int getMRAIDViewWidth();

    int getMRAIDViewHeight();

    ViewTreeObserver getViewTreeObserver();
}
