/*
 * Hosts an ad's HTML in a web view inside this RelativeLayout and gives the MRAID layer what it
 * needs: loading markup, running JavaScript, reporting geometry, resizing and closing. Page events
 * from the inner web view client reach the MRAIDViewListener passed to setAdViewListener. resize
 * and closeFromResized are posted to the main looper: resize moves the web view out of this layout
 * into a new container with a close button, placed in the activity's content frame, and
 * closeFromResized moves it back. onLayout records the content view's top for getContentViewTop.
 * destroy nulls the web view, so it must be the last call.
 */
package com.zalnelia.sdk.ads.mraid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.sdk.ads.R;
import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.core.ui.AdView.AdViewListener;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mraid.models.MRAIDRect;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

public class MraidViewImpl extends RelativeLayout implements MraidView {

    /**
     * Child of this layout normally and of resizedView while resized; null after destroy.
     */
    private AdWebView adWebView;
    /**
     * Non-null while the ad sits in the resize container; resize checks it to decide whether to
     * build the container, and destroy checks it to decide whether to take it down.
     */
    private RelativeLayout resizedView;
    /**
     * The setter casts, so the listener passed in must implement MRAIDViewListener or a
     * ClassCastException is thrown.
     */
    private MRAIDViewListener mraidViewListener;
    private static final int CLOSE_REGION_SIZE = 36;
    private ImageButton closeRegion;
    /**
     * Pixels from the top of the window; stays 0 until a layout pass runs with an Activity
     * context.
     */
    private int contentViewTop;
    /**
     * Bound to the main looper so view changes requested from another thread, such as a JavaScript
     * interface call, run on the UI thread.
     */
    private Handler handler;

    public MraidViewImpl (Context context) {
        super(context);
        adWebView = new AdWebView(context);
        // Routes page-finished, navigation and load-error events to the listener.
        adWebView.setWebViewClient(new AdWebViewClient());
        adWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(adWebView);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setAdViewListener(AdViewListener mraidViewListener) {
        this.mraidViewListener = (MRAIDViewListener) mraidViewListener;
    }

    @Override
    public void loadAd(final String adMarkup) {
        // The fixed https base URL makes relative references in the markup resolve against that
        // origin.
        adWebView.loadDataWithBaseURL("https://ad.adserver.example/", adMarkup, "text/html", "UTF-8", null);
    }

    @Override
    public void destroy() {
        // A resized ad is first taken out of the activity's content frame.
        if (resizedView != null) {
            removeResizeView();
        }
        // With the listener and both clients cleared, callbacks fired during teardown reach no
        // one.
        mraidViewListener = null;
        adWebView.setWebViewClient(null);
        adWebView.setWebChromeClient(null);
        adWebView.destroy();
        // After this, evaluateJavascript and loadJavaScriptViaUrl do nothing, while the geometry,
        // size and resize methods dereference the null field.
        adWebView = null;
    }

    @Override
    public void evaluateJavascript(String javascript) {
        // Null or empty scripts are skipped.
        if (adWebView != null && !TextUtils.isEmpty(javascript)) {
            LoggingUtilAds.d("evaluating js: " + javascript);
            adWebView.evaluateJavascript(javascript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    LoggingUtilAds.d("Evaluated JS: " + s);
                }
            });
        }
    }

    @Override
    public void loadJavaScriptViaUrl(String javascript) {
        if (adWebView != null && !TextUtils.isEmpty(javascript)) {
            LoggingUtilAds.d("loading url: " + javascript);
            // Runs the script by navigating to a javascript: URL; unlike evaluateJavascript, no
            // result comes back.
            adWebView.loadUrl("javascript:" + javascript);
        }
    }

	@Override
	public void addJavascriptInterface(Object obj, String interfaceName) {
	    adWebView.addJavascriptInterface(obj, interfaceName);
    }

    @Override
    public MRAIDRect getVisibleRect() {
        Rect mraidViewRect = new Rect();
        // Returns false when no part of the web view is visible; a default-constructed MRAIDRect
        // is then returned.
        if (adWebView.getGlobalVisibleRect(mraidViewRect)) {
            return new MRAIDRect(mraidViewRect.left, mraidViewRect.top, mraidViewRect.right, mraidViewRect.bottom);
        } else {
            return new MRAIDRect();
        }
    }

    @Override
    public int[] getLocationOnScreen() {
        int[] coordinates = new int[] { 0, 0 }; // { x, y }
        // Fills the array with the web view's top-left corner in screen pixels.
        adWebView.getLocationOnScreen(coordinates);
        return coordinates;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only an Activity can change orientation; with any other context the request is ignored.
        if (getContext() instanceof Activity) {
            ((Activity)getContext()).setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void resize(int width, int height, int offsetX, int offsetY) {
        // The listener hears onResizeComplete only after the new layout params are set.
        handler.post(() -> {
            // Only the first resize builds the container; later calls just replace its layout
            // params.
            if (resizedView == null) {
                resizedView = new RelativeLayout(getContext());

                //Move ad to the resized view instead of its default parent
                this.removeAllViews();
                // The web view must leave this layout first, because a view with a parent cannot
                // be added to another.
                resizedView.addView(adWebView);
                addCloseRegion(resizedView);

                //Add resized view to view tree
                View rootView = getRootView();
                // Needs this view to be attached under a window whose content frame has
                // android.R.id.content.
                FrameLayout contentView = rootView.findViewById(android.R.id.content);
                contentView.addView(resizedView);
            }

            //Apply resize properties
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            // Width, height and offsets are pixels measured from the content frame's top-left,
            // e.g. 320x50 at offset (0, 100) sits 100 px below the frame's top edge.
            layoutParams.leftMargin = offsetX;
            layoutParams.topMargin = offsetY;
            resizedView.setLayoutParams(layoutParams);

            mraidViewListener.onResizeComplete();
        });
    }

    private void addCloseRegion(View parent) {
        // A new button is built each time the container is built.
        closeRegion = new ImageButton(getContext());
        closeRegion.setBackgroundColor(Color.TRANSPARENT);
        closeRegion.setImageResource(R.drawable.ic_close);
        closeRegion.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tells the listener; moving the ad back is left to closeFromResized.
                mraidViewListener.onMRAIDAdClose();
            }
        });

        // Size in dp, converted to pixels by the density util.
        int closeRegionPX = SDKDependencyProvider.getDensityUtil().dpToPx(CLOSE_REGION_SIZE);

        // The close region always appears in the top right corner
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeRegionPX, closeRegionPX);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        closeRegion.setLayoutParams(layoutParams);

        ( (ViewGroup) parent ).addView(closeRegion);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Rect rect = new Rect();
        // Only an Activity has a window to measure; with any other context the top stays as it is.
        if (getContext() instanceof Activity) {
            Window window = ((Activity)getContext()).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            View contentViewTemp = window.findViewById(Window.ID_ANDROID_CONTENT);
            if (contentViewTemp != null) {
                // The content view's top sits below any window decor above it; the visible display
                // frame's top is the fallback.
                contentViewTop = contentViewTemp.getTop();
            } else {
                contentViewTop = rect.top;
            }
        }
        // Fires only when size or position changed and a listener is set.
        if (changed && mraidViewListener != null) {
            mraidViewListener.onAdViewLaidOut();
        }
    }

    @Override
    public int getContentViewTop() {
        return contentViewTop;
    }

    @Override
    public void closeFromResized() {
        //Return Ad to its original parent
        handler.post(() -> {
            // Must follow a resize, because removeResizeView dereferences resizedView.
            removeResizeView();
            // Fills this layout again once the web view is back.
            adWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.addView(adWebView);
        });
    }

    private void removeResizeView() {
        Context context = getContext();
        // Emptying the container frees the web view to be added back to this layout.
        resizedView.removeAllViews();

        if (getContext() instanceof Activity) {
            FrameLayout contentView = ((Activity)context).findViewById(android.R.id.content);
            contentView.removeView(resizedView);
            resizedView = null;
            closeRegion = null;
        }
    }

    @Override
    public int getMRAIDViewWidth() {
        // Pixel size, 0 until the web view has been laid out.
        return adWebView.getWidth();
    }

    @Override
    public int getMRAIDViewHeight() {
        return adWebView.getHeight();
    }

    @Override
    public View getAdView() {
        // The whole layout, not just the web view, is the view the host places.
        return this;
    }

    /**
     * AdWebView client listener
     */
    public class AdWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reported for every page finish.
            super.onPageFinished(view, url);
            if (mraidViewListener != null) {
                mraidViewListener.onAdViewLoadFinished();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page starts is reported as a click.
            if (mraidViewListener != null) {
                mraidViewListener.onAdViewClicked(url);
            }
            // Returning true stops the web view from loading the URL, so the ad page stays in
            // place.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main page fails the ad; a failed image or pixel inside it does not.
            if (mraidViewListener != null && request.isForMainFrame()) {
                mraidViewListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // An HTTP error status for the main document fails the ad the same way.
            if (mraidViewListener != null && request.isForMainFrame()) {
                mraidViewListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }
    }

    /**
     * Adds resize-finished and close-button callbacks to the base ad-view listener.
     */
    public interface MRAIDViewListener extends AdViewListener {
        void onResizeComplete();
        void onMRAIDAdClose();
    }

}
