package com.zalnelia.sdk.ads.core.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * A view specifically for displaying banner ad. Developers can create a view in XML or in Java
 */
public class BannerAdView extends RelativeLayout {

    /**
     * Set on the first onLayout and never cleared. It overrides the platform isLaidOut with this
     * view's own flag.
     */
    private boolean isLaidOut;
    private BannerAdController bannerAdController;

    public BannerAdView(Context context) {
        super(context);
        // Every constructor creates the controller, so the delegating methods below may assume it
        // exists until destroy.
        initialize(context, null);
    }

    public BannerAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);

    }

    public BannerAdView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initialize(context, attributeSet);
    }

    private void initialize(Context context, AttributeSet attrs) {
        bannerAdController = new BannerAdController(this, attrs);
    }

    /**
     * Load Ad in BannerAdView
     */
    public void loadAd() {
        bannerAdController.loadAd();
    }

    /**
     * Set banner ad size - one of the constants available for {@link BannerAdSize}
     */
    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        bannerAdController.setBannerAdSize(bannerAdSize);
    }

    public void addAdView(View adView, RelativeLayout.LayoutParams layoutParams) {
        // Keeps at most one ad child, because a new ad replaces whatever was shown before.
        removeAllViews();
        addView(adView, layoutParams);
    }

    /**
     * Resumes the banner ad
     */
    public void resume() {
        bannerAdController.resume();
    }

    /**
     * Pauses the banner ad
     */
    public void pause() {
        bannerAdController.pause();
    }

    /**
     * Destroy BannerAdView and its resources
     */
    public void destroy() {
        bannerAdController.destroy();
        // After destroy, the delegating methods, including onVisibilityChanged, would dereference
        // null. The view must not be reused once destroyed.
        bannerAdController = null;
        removeAllViews();

        // Detaches itself from its parent so the caller does not have to remove it.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            parentViewGroup.removeView(this);
        }
    }

    /**
     * Set the placement ID used for loading ads
     */
    public void setAdUnitId(String placementId) {
        bannerAdController.setAdUnitId(placementId);
    }

    public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {
        bannerAdController.setBannerAdEventListener(bannerAdEventListener);
    }

    /** @hide */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        isLaidOut = true;
    }

    @Override
    public boolean isLaidOut() {
        return isLaidOut;
    }

    /** @hide */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Visibility changes of ancestors also arrive here. Only changes to this view itself are
        // forwarded.
        if(changedView == this) {
            bannerAdController.adViewVisibilityChange(visibility);
        }
    }

    /**
     * A class with empty default bodies rather than an interface, so apps override only the
     * callbacks they need.
     */
    public static class BannerAdEventListener {
        /**
         * Called when an ad is loaded and ready to be displayed
         * @param bannerAdView - the one sending the callback (so you can differentiate if you have multiple BannerAdViews in your's app)
         */
        @SuppressWarnings("unused")
        public void onAdLoaded(BannerAdView bannerAdView) {};

        /**
         * Called when there was an error trying to load an ad
         * @param bannerAdView - the one sending the callback (so you can differentiate if you have multiple BannerAdViews in your's app)
         * @param error the error
         */
        @SuppressWarnings("unused")
        public void onAdFailedToLoad(BannerAdView bannerAdView, ZalneliaAdsError error) {};

        /**
         * Called when an ad is displayed on the screen
         * @param bannerAdView - the one sending the callback (so you can differentiate if you have multiple BannerAdViews in your's app)
         */
        @SuppressWarnings("unused")
        public void onAdDisplayed(BannerAdView bannerAdView) {};

        /**
         * Called when an ad is failed displayed on the screen
         * @param bannerAdView - the one sending the callback (so you can differentiate if you have multiple BannerAdViews in your's app)
         * @param error the error
         */
        @SuppressWarnings("unused")
        public void onAdFailedToDisplay(BannerAdView bannerAdView, ZalneliaAdsError error) {};

        /**
         * Called when an ad is closed
         * @param bannerAdView - the one sending the callback (so you can differentiate if you have multiple BannerAdViews in your's app)
         */
        @SuppressWarnings("unused")
        public void onAdClosed(BannerAdView bannerAdView) {};

        /**
         * Called when an ad is clicked, and will leave the application (e.g. to the browser)
         * @param bannerAdView - the one sending the callback (so you can differentiate if you have multiple BannerAdViews in your's app)
         */
        @SuppressWarnings("unused")
        public void onAdLeftApplication(BannerAdView bannerAdView) {}
    }
}
