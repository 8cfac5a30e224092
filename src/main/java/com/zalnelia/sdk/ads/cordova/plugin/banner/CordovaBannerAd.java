/*
 * Drives one native banner for a Cordova plugin. It reads the request options, builds a
 * BannerAdView over the activity's content, and relays the view's load, display, leave-app and
 * failure callbacks as named events through CallbackContextHelper. requestAd must run before show
 * or hide, because they act on the view it creates. Each new request destroys the previous view
 * before adding a fresh one. The position code and hidden flag are kept between calls so the
 * layout can be recomputed, including margins from the display cutout's safe insets, and all view
 * work is posted to the UI thread.
 */
package com.zalnelia.sdk.ads.cordova.plugin.banner;

import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.AD_UNIT_ID;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.BANNER_AD_POSITION;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.BANNER_AD_SIZE;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.BANNER_ON_DISPLAY;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.BANNER_ON_FAILED_TO_RECEIVE_AD;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.BANNER_ON_HIDE;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.BANNER_ON_LEFT_APPLICATION;
import static com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordovaConstant.BANNER_ON_RECEIVE_AD;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.zalnelia.sdk.ads.cordova.plugin.CallbackContextHelper;
import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.core.banner.BannerAdView;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaBannerAd extends BannerAdView.BannerAdEventListener {

    /**
     * Holds the position from the latest request. getLayoutParams derives gravity from it, so it
     * must be set before createAdView builds the layout params.
     */
    private String positionCode;
    private BannerAdView bannerAdView;
    /**
     * While this is true, updatePosition skips relayout. hide sets it; show and each new request
     * clear it.
     */
    private boolean hidden;
    /**
     * Target for every event. The event methods read it at send time and skip sending while it is
     * null.
     */
    private CallbackContext callbackContext;
    private final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;

    //region Construction and Setup
    public CordovaBannerAd(CallbackContext callbackContext, final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers) {
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        this.callbackContext = callbackContext;
    }

    /**
     * Redirects all later events, including those from a banner that is already loaded.
     */
    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Every option is read and the position checked before touching the UI, so a missing key or an
     * unknown position reports BannerOnFailedToReceiveAd and leaves any current banner in place.
     */
    public void requestAd(Activity cordovaActivity, JSONObject adOptionsJsonObject) {
        try {
            final String adUnitId = adOptionsJsonObject.getString(AD_UNIT_ID);
            final BannerAdSize adSize =
                    BannerAdSizeConverter.convertToBannerAdSize(adOptionsJsonObject.getString(BANNER_AD_SIZE));
            final String position = adOptionsJsonObject.getString(BANNER_AD_POSITION);
            // The returned gravity is discarded. The call is made here so that an unknown position
            // throws inside this try, where it can be reported, and not later on the UI thread.
            BannerAdPositionUtils.getLayoutGravityFromPositionCode(position);

            // The lambda uses only the values read above, so the JSON object is not touched on the
            // UI thread.
            cordovaActivity.runOnUiThread(() -> {
                //override the old ad
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                }
                // create stores the position before createAdView needs it for gravity. The load
                // result then comes back through this object's listener methods.
                create(cordovaActivity, adUnitId, adSize, position);
                bannerAdView.loadAd();
            });
        } catch (JSONException | IllegalArgumentException e) {
            CallbackContextHelper.getInstance().sendErrorEventWithPlainTextMessage(BANNER_ON_FAILED_TO_RECEIVE_AD, e.getMessage(), callbackContext);
        }
    }

    /**
     * Clears hidden, so a banner requested after a hide can be laid out again.
     */
    private void create(Activity cordovaActivity, final String adUnitId, final BannerAdSize size, final String bannerAdPosition) {
        this.positionCode = bannerAdPosition;
        hidden = false;
        createAdView(cordovaActivity, adUnitId, size);
    }

    private void createAdView(Activity cordovaActivity, final String adUnitId, final BannerAdSize size) {
        bannerAdView = new BannerAdView(cordovaActivity);
        bannerAdView.setBackgroundColor(Color.TRANSPARENT);
        bannerAdView.setAdUnitId(adUnitId);
        bannerAdView.setBannerAdSize(size);
        // The view starts GONE, so nothing appears until show is called, even if the ad loads
        // first.
        bannerAdView.setVisibility(View.GONE);

        final ViewGroup.LayoutParams layoutParams = getLayoutParams(cordovaActivity);
        // addContentView lays the banner over the existing content instead of replacing it. Every
        // request adds another child view.
        cordovaActivity.addContentView(bannerAdView, layoutParams);

        bannerAdView.setBannerAdEventListener(this);
    }
    //endregion Construction and Setup

    //region Visibility
    public void show(Activity cordovaActivity) {
        // Clears hidden before calling updatePosition, because updatePosition returns early while
        // hidden is set.
        cordovaActivity.runOnUiThread(() -> {
            hidden = false;
            bannerAdView.setVisibility(View.VISIBLE);
            updatePosition(cordovaActivity);
            bannerAdView.resume();
        });
    }

    /**
     * getSafeInsets returns zeros until the decor view has root insets. Recomputing here on show
     * can therefore pick up cutout margins that were zero when the view was created.
     */
    private void updatePosition(Activity cordovaActivity) {
        if (bannerAdView == null || hidden) return;

        cordovaActivity.runOnUiThread(() -> {
            ViewGroup.LayoutParams layoutParams = getLayoutParams(cordovaActivity);
            bannerAdView.setLayoutParams(layoutParams);
        });
    }

    /**
     * Margins push the banner clear of the display cutout on every side.
     */
    private FrameLayout.LayoutParams getLayoutParams(Activity cordovaActivity) {
        // WRAP_CONTENT lets the banner keep its own size, and gravity plus margins place it.
        // Example: position "TOP" with a 80-pixel top safe inset gives TOP|CENTER_HORIZONTAL
        // gravity and topMargin 80.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Set gravity based on positionCode
        layoutParams.gravity = BannerAdPositionUtils.getLayoutGravityFromPositionCode(positionCode);

        final Insets safeAreaInsets = getSafeInsets(cordovaActivity);
        layoutParams.topMargin = safeAreaInsets.top;
        layoutParams.leftMargin = safeAreaInsets.left;
        layoutParams.bottomMargin = safeAreaInsets.bottom;
        layoutParams.rightMargin = safeAreaInsets.right;

        return layoutParams;
    }

    /**
     * Returns all-zero insets below Android P (where DisplayCutout arrived), without a window,
     * before the decor view has root insets, or when there is no cutout.
     */
    private Insets getSafeInsets(Activity cordovaActivity) {
        final Insets insets = new Insets();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return insets;
        }

        final Window window = cordovaActivity.getWindow();
        if (window == null) {
            return insets;
        }

        View rootView = window.getDecorView();

        final WindowInsets windowInsets = rootView.getRootWindowInsets();
        if (windowInsets == null) {
            return insets;
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return insets;
        }

        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right = displayCutout.getSafeInsetRight();

        return insets;
    }

    /**
     * Four pixel margins that default to zero, so every early return of getSafeInsets means no
     * margin.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Pauses the view once it is gone, then sends BANNER_ON_HIDE with an empty payload, all from
     * the UI thread.
     */
    public void hide(Activity cordovaActivity) {
        cordovaActivity.runOnUiThread(() -> {
            hidden = true;
            bannerAdView.setVisibility(View.GONE);
            bannerAdView.pause();

            if (callbackContext != null) {
                CallbackContextHelper.getInstance().sendSuccessEvent(BANNER_ON_HIDE, "", callbackContext);
            }
        });
    }
    //endregion Visibility

    //region Ad Events

    @Override
    public void onAdLoaded(BannerAdView bannerAdView) {
        // Each view event becomes a success event with an empty payload. Only a load failure
        // carries data.
        if (callbackContext != null) {
            CallbackContextHelper.getInstance().sendSuccessEvent(BANNER_ON_RECEIVE_AD, "", callbackContext);
        }
    }

    @Override
    public void onAdLeftApplication(BannerAdView bannerAdView) {
        if (callbackContext != null) {
            CallbackContextHelper.getInstance().sendSuccessEvent(BANNER_ON_LEFT_APPLICATION, "", callbackContext);
        }
    }

    @Override
    public void onAdDisplayed(BannerAdView bannerAdView) {
        if (callbackContext != null) {
            CallbackContextHelper.getInstance().sendSuccessEvent(BANNER_ON_DISPLAY, "", callbackContext);
        }
    }

    @Override
    public void onAdFailedToLoad(BannerAdView bannerAdView, ZalneliaAdsError zalneliaAdsError) {
        // Uses the same event name as option errors in requestAd, but sends the SDK error as a
        // JSON object instead of plain text.
        if (callbackContext != null) {
            CallbackContextHelper.getInstance().sendErrorEventWithJsonObject(BANNER_ON_FAILED_TO_RECEIVE_AD, zalneliaAdsError, callbackContext);
        }
    }
    //endregion Ad Events
}
