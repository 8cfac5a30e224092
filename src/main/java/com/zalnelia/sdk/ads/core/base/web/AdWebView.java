/*
 * Holds ad HTML in a WebView that never scrolls. The context and context-plus-attributes
 * constructors run initialize(), which turns on JavaScript and DOM storage and turns off
 * scrollbars, zoom and content access. The scroll overrides then swallow any scrolling. Owners
 * call cleanUp() to detach the view and destroy it.
 */
package com.zalnelia.sdk.ads.core.base.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;

public class AdWebView extends WebView {

    private ViewGroup viewGroup;


    public AdWebView(Context context) {
        super(context);
        initialize();
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AdWebView(Context context,ViewGroup viewGroup) {
        super(context);
        this.viewGroup = viewGroup;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize() {
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowContentAccess(false);
        getSettings().setSupportZoom(false);
        // setMediaPlaybackRequiresUserGesture exists from API 17 on, so the call is guarded; with
        // it set to false, ad media can start without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        enableDebuggingOnWebView();
    }



    private void enableDebuggingOnWebView() {
        // setWebContentsDebuggingEnabled is static and needs API 19, so the debug setting affects
        // every WebView in the app process, not just this one.
        if (InternalZalneliaAds.getInstance().getSettings().isDebugModeEnabled() && Build.VERSION.SDK_INT >= 19) {
            setWebContentsDebuggingEnabled(true);
        }
    }

    public void cleanUp() {
        // The view leaves its parent before destroy, so a destroyed WebView is never left in the
        // layout.
        ViewParent parent = this.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        // Clearing both clients first means later engine callbacks no longer reach the ad's client
        // objects.
        this.setWebViewClient(null);
        this.setWebChromeClient(null);
        super.destroy();
    }

    /**
     * An empty computeScroll, a no-op scrollTo and an overScrollBy that returns false together
     * keep the content pinned at its origin.
     */
    @Override
    public void computeScroll() {
        // We do not want its content to scroll
    }

    @Override
    public void scrollTo(int x, int y) {

    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }



}
