/*
 * Connects an HTML ad in an MraidView to the MRAID JavaScript API. Outbound, it injects mraid
 * calls that push state, sizes, positions, placement type, location and exposure to the page;
 * inbound, the page calls back through the inner interface object for orientation, resize, open
 * and logging. loadAd sets LOADING, and the view's listener callbacks for layout, resize and close
 * then move the state to DEFAULT, to RESIZED and back. Values sent to the page are in dp through
 * DensityUtil, while sizes and positions handed to the view for resizing are in pixels. Use runs
 * from construction and loadAd through the layout callback to destroy.
 */
package com.zalnelia.sdk.ads.mraid;

import android.content.pm.ActivityInfo;
import android.location.Location;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.location.ZalneliaLocationProvider;
import com.zalnelia.sdk.ads.mraid.internal.MraidHtmlProcessor;
import com.zalnelia.sdk.ads.mraid.models.MRAIDEvent;
import com.zalnelia.sdk.ads.mraid.models.MRAIDExposureChangeEvent;
import com.zalnelia.sdk.ads.mraid.models.MRAIDOrientationProperties;
import com.zalnelia.sdk.ads.mraid.models.MRAIDPlacementType;
import com.zalnelia.sdk.ads.mraid.models.MRAIDPosition;
import com.zalnelia.sdk.ads.mraid.models.MRAIDRect;
import com.zalnelia.sdk.ads.mraid.models.MRAIDResizeProperties;
import com.zalnelia.sdk.ads.mraid.models.MRAIDSize;
import com.zalnelia.sdk.ads.mraid.models.MRAIDState;
import com.zalnelia.sdk.ads.utils.app.AppInfo;
import com.zalnelia.sdk.ads.utils.app.AppOrientation;
import com.zalnelia.sdk.ads.utils.device.DensityUtil;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MraidController implements MraidViewImpl.MRAIDViewListener {

    private MraidAdListener mraidAdListener;
    private MraidView mraidView;

    private AdData adData;
    
    private MRAIDHostJavaScriptInterface mraidHostJavaScriptInterface;
    /**
     * Last state told to the page, null until loadAd; setState changes it without injecting
     * anything.
     */
    private MRAIDState mraidState;

    //external Helpers
    private ExternalAppIntentHandler externalAppIntentHandler;
    private DeviceInfo deviceInfo;
    private AppInfo appInfo;

    //values set from mraid
    private MRAIDOrientationProperties mraidOrientationProperties;
    /**
     * Both property objects are replaced by the result of apply whenever the page sends new
     * values; resize reads width, height, offsets and allowOffscreen from here, all in dp.
     */
    private MRAIDResizeProperties mraidResizeProperties;
    /**
     * Recorded on each layout callback, in dp and relative to the top of the content view.
     */
    private MRAIDPosition defaultPosition;

    //init in constructor
    private MRAIDPlacementType mraidPlacementType;
    private DensityUtil densityUtil;
    private ZalneliaLocationProvider zalneliaLocationProvider;

    //view tree observers
    private ViewTreeObserver viewTreeObserver;
    /**
     * Created once and held so that unregistering passes the very instances that were added; a
     * fresh method reference would not match them.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    public MraidController(MraidView mraidView, AdData adData, ExternalAppIntentHandler externalAppIntentHandler, MRAIDPlacementType mraidPlacementType, DeviceInfo deviceInfo, DensityUtil densityUtil, AppInfo appInfo, ZalneliaLocationProvider zalneliaLocationProvider) {
        this.mraidView = mraidView;
        // The view listener and the page interface are wired before loadAd can run, and
        // orientation and resize properties start from default objects so apply never runs on
        // null.
        this.mraidView.setAdViewListener(this);
        this.adData = adData;
        this.externalAppIntentHandler = externalAppIntentHandler;
        this.mraidPlacementType = mraidPlacementType;
        this.deviceInfo = deviceInfo;
        this.densityUtil = densityUtil;
        this.appInfo = appInfo;
        this.zalneliaLocationProvider = zalneliaLocationProvider;

        this.mraidHostJavaScriptInterface = new MRAIDHostJavaScriptInterface();
        // Page scripts reach the interface object under this name.
        this.mraidView.addJavascriptInterface(mraidHostJavaScriptInterface, "ws_ad");
        initializeViewTreeObservers();
        mraidOrientationProperties = new MRAIDOrientationProperties();
        mraidResizeProperties = new MRAIDResizeProperties();
    }

    public void setMraidAdListener(MraidAdListener mraidAdListener) {
        this.mraidAdListener = mraidAdListener;
    }

    public void loadAd() {
        // The adm markup goes through the HTML processor before loading, and LOADING is pushed
        // only after the load call has been issued.
        String html = MraidHtmlProcessor.processAdHtml(adData.getAdm());
        mraidView.loadAd(html);
        setAndFireMraidStateChange(MRAIDState.LOADING);
    }

    @Override
    public void onAdViewLoadFinished() {
        // The listener hears of the load first; placement type and user location are injected
        // after it, and no location call is made when the provider returns null.
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdLoaded(mraidView);
        }
        injectJavaScript("mraid.setPlacementType('" + mraidPlacementType.toString() + "');");
        setCurrentLocation(zalneliaLocationProvider.getUserLocation());
    }

    private void injectJavaScript(String s) {
        // API level 19 and above run the script through evaluateJavascript; older levels use the
        // URL-loading path.
        if (deviceInfo.getSdkVersion() >= 19) {
            mraidView.evaluateJavascript(s);
        } else {
            mraidView.loadJavaScriptViaUrl(s);
        }
    }

    @Override
    public void onAdViewClicked(String clickUrl) {
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdClicked();
        }
        // The listener is told of the click before the URL is opened with the view's context.
        externalAppIntentHandler.openUrl(mraidView.getContext(), clickUrl);
    }

    @Override
    public void onAdViewLoadError(ZalneliaAdsError zalneliaAdsError) {
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdError(zalneliaAdsError);
        }
    }

    /**
     * Detaches the current Ad View and destroys all the references.
     * <p>
     * Needs to be called whenever the reference to the this instance of {@link MraidController}
     * is no longer needed.
     */
    public void destroy() {
        // Observers must come off before mraidView is nulled, because unregistering may fetch a
        // fresh observer from the view; no other method may run afterwards, since most of them
        // dereference mraidView.
        unregisterViewTreeObservers();
        mraidView.destroy();
        mraidView = null;
        mraidAdListener = null;
        adData = null;
        viewTreeObserver = null;
    }

    //invoked once the ad view has been laid out.
    @Override
    public void onAdViewLaidOut() {
        // Order matters: the DEFAULT state, sizes and positions are all sent before the ready
        // event, so the page can read them when it handles ready, and exposure tracking begins
        // only after ready.
        setAndFireMraidStateChange(MRAIDState.DEFAULT);
        setMraidMaxSize();
        setMRAIDScreenSize();
        setDefaultPosition();
        setCurrentPosition();
        fireReadyEvent();
        registerViewTreeObservers();
    }

    private void setMraidMaxSize() {
        int widthPx = deviceInfo.getDeviceWidth();
        // Max height leaves out the area above the content view, e.g. 1920 px device height with
        // the content view at 75 px gives 1845 px before conversion to dp.
        int heightPx = deviceInfo.getDeviceHeight() - mraidView.getContentViewTop();
        MRAIDSize maxSize = new MRAIDSize(densityUtil.pxToDp(widthPx), densityUtil.pxToDp(heightPx));
        injectJavaScript("mraid.setMaxSize('" + maxSize.toJson() + "');");
    }

    private void setAndFireMraidStateChange(MRAIDState state) {
        mraidState = state;
        injectJavaScript("mraid.setState('" + mraidState.toString() + "');");
    }

    private void setMRAIDScreenSize() {
        // Unlike the max size, the screen size uses the full device height.
        MRAIDSize screenSize = new MRAIDSize(densityUtil.pxToDp(deviceInfo.getDeviceWidth()), densityUtil.pxToDp(deviceInfo.getDeviceHeight()));
        injectJavaScript("mraid.setScreenSize('" + screenSize.toJson() + "');");
    }

    private void setDefaultPosition() {
        int[] locationOnScreen = mraidView.getLocationOnScreen();
        // The y coordinate is shifted by the content view's top so positions share the max size's
        // origin.
        defaultPosition = new MRAIDPosition(densityUtil.pxToDp(locationOnScreen[0]),
                densityUtil.pxToDp(locationOnScreen[1] - mraidView.getContentViewTop()),
                densityUtil.pxToDp(mraidView.getMRAIDViewWidth()),
                densityUtil.pxToDp(mraidView.getMRAIDViewHeight()));
        injectJavaScript("mraid.setDefaultPosition('" + defaultPosition.toJson() + "');");
    }

    private void setCurrentPosition() {
        injectJavaScript("mraid.setCurrentPosition('" + getCurrentPosition().toJson() + "');");
    }

    private MRAIDPosition getCurrentPosition() {
        int[] locationOnScreen = mraidView.getLocationOnScreen();
        // Recomputed from the view's live screen location on every call, with the same formula as
        // the default position, so it follows scrolling and resizing.
        return new MRAIDPosition(densityUtil.pxToDp(locationOnScreen[0]),
                densityUtil.pxToDp(locationOnScreen[1] - mraidView.getContentViewTop()),
                densityUtil.pxToDp(mraidView.getMRAIDViewWidth()),
                densityUtil.pxToDp(mraidView.getMRAIDViewHeight())
        );
    }

    private void setCurrentLocation(Location userLocation) {
        if (userLocation != null) {
            StringBuilder s = new StringBuilder("");
            s.append("mraid.setLocation({");
            s.append("lat: ").append(userLocation.getLatitude()).append(", ");
            s.append("lon: ").append(userLocation.getLongitude()).append(", ");
            s.append("accuracy:").append(userLocation.getAccuracy()).append(", ");
            long timeStamp = System.currentTimeMillis();
            // lastfix is the age of the fix in whole seconds, truncated, e.g. now minus a fix time
            // of 90,900 ms gives 90.
            long secondsFromLocationFetch = (timeStamp - userLocation.getTime()) / 1000;
            s.append("lastfix:").append(secondsFromLocationFetch);
            s.append("})");

            injectJavaScript(s.toString());
        }
    }

    private void fireReadyEvent() {
        injectJavaScript("mraid.fireEvent('" + MRAIDEvent.READY.toString() + "');");
    }

    public void fireErrorEvent(String message, String action) {
        // Both arguments go through toJsStringLiteral, so quotes or line breaks in an exception
        // message cannot end the string early in the injected call.
        injectJavaScript("mraid.error(" + toJsStringLiteral(message) + ", " + toJsStringLiteral(action) + ");");
    }

    private static String toJsStringLiteral(String value) {
        // JSONObject.quote wraps the text in double quotes and escapes it; U+2028 and U+2029 are
        // escaped as well because older JavaScript engines treat them as line terminators inside
        // string literals, and a null value becomes the quoted text null.
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void initializeViewTreeObservers() {
        viewTreeObserver = mraidView.getViewTreeObserver();
        // Both listeners call fireExposureChangeEvent, so every layout pass and scroll resends
        // exposure; they are only created here and get added once layout has happened.
        onGlobalLayoutListener = this::fireExposureChangeEvent;
        onScrollChangedListener = this::fireExposureChangeEvent;
    }

    private void registerViewTreeObservers() {
        // A ViewTreeObserver dies when the view joins another hierarchy, and adding listeners to a
        // dead one throws IllegalStateException, so a dead cached observer is replaced by the
        // view's current one first.
        if (viewTreeObserver != null && !viewTreeObserver.isAlive()) {
            viewTreeObserver = mraidView.getViewTreeObserver();
        }

        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
            viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener);
        }
    }

    private void unregisterViewTreeObservers() {
        // The listeners are on the view's live observer if the cached one has died since.
        if (viewTreeObserver != null && !viewTreeObserver.isAlive()) {
            viewTreeObserver = mraidView.getViewTreeObserver();
        }
        // If no live observer is found the listeners are left in place; removing from a dead
        // observer would also throw.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
            viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener);
        }
    }

    public MRAIDState getMraidState() {
        return mraidState;
    }

    /**
     * Adds visible rect as is, barriers are set to null
     */
    void fireExposureChangeEvent() {
        MRAIDRect visibleRect = mraidView.getVisibleRect();
        double exposedPercentage = getExposedPercentage(visibleRect);
        MRAIDExposureChangeEvent mraidExposureChangeEvent = new MRAIDExposureChangeEvent(exposedPercentage, visibleRect, null, densityUtil);
        injectJavaScript("mraid.fireExposureChangeEvent(" + mraidExposureChangeEvent.toJson() + ");");
    }

    double getExposedPercentage(MRAIDRect visibleRect) {
        // Ratio of visible area to the view's full area as a percentage, e.g. a 300 by 250 view
        // showing 300 by 125 gives 37,500 / 75,000 * 100 = 50; an empty rect gives 0.
        if (!visibleRect.isEmpty()) {
            double adViewArea = mraidView.getMRAIDViewWidth() * mraidView.getMRAIDViewHeight();
            double visibleArea = visibleRect.width() * visibleRect.height();
            return (visibleArea / adViewArea) * 100;
        } else {
            return 0;
        }
    }

    private void setOrientationProperties(String allowOrientationChangeRaw) {
        mraidOrientationProperties = mraidOrientationProperties.apply(allowOrientationChangeRaw);
        // The new properties are always stored, but the activity orientation changes at once only
        // when the ad is expanded or is an interstitial.
        if (mraidState == MRAIDState.EXPANDED || mraidPlacementType == MRAIDPlacementType.INTERSTITIAL) {
            applyOrientationProperties();
        }
    }

    private void applyOrientationProperties() {
        int requestedOrientation;
        boolean isDevicePortrait = appInfo.getCurrentAppOrientation(mraidView.getContext()) == AppOrientation.PORTRAIT;

        // A portrait or landscape forceOrientation locks that orientation whatever
        // allowOrientationChange says; only forceOrientation none consults it.
        if (mraidOrientationProperties.forceOrientation != AppOrientation.PORTRAIT)  //forceOrientation is landscape or none
        {
            if (mraidOrientationProperties.forceOrientation == AppOrientation.LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else { //for forceOrientation none and allowOrientationChange = true/false
                /*
                  if allowOrientationChange = true, the orientation is left unspecified.
                  Else orientation is restricted to its current orientation
                 */
                if (mraidOrientationProperties.allowOrientationChange) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                } else { //needs to be locked to current orientation
                    requestedOrientation = isDevicePortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        mraidView.setRequestedOrientation(requestedOrientation);
    }

    private void setResizeProperties(String mraidResizePropertiesHashJson) {
        try {
            mraidResizeProperties = this.mraidResizeProperties.apply(mraidResizePropertiesHashJson);
        } catch (JSONException e) {
            // Malformed JSON leaves the previous properties in place and reports the parser
            // message to the page as an mraid error for setResizeProperties.
            fireErrorEvent(e.getMessage(), "setResizeProperties");
        }
    }

    private void resize() {
        // Resizing is refused while expanded and reported to the page as an error; the RESIZED
        // state and size event follow only when the view reports onResizeComplete.
        if (mraidState == MRAIDState.EXPANDED) {
            fireErrorEvent("Ad is in expanded state", "resize");
        } else {
            int currentPositionX, currentPositionY;
            currentPositionX = calculateMraidResizedAdContainerX();
            currentPositionY = calculateMraidResizedAdContainerY();
            // Width and height convert from dp to pixels here, while the position arguments are
            // already pixels from the two helpers.
            mraidView.resize(densityUtil.dpToPx(mraidResizeProperties.width), densityUtil.dpToPx(mraidResizeProperties.height), currentPositionX, currentPositionY);
        }
    }

    private int calculateMraidResizedAdContainerX() {
        //restrict to left and right edges
        int newX = densityUtil.dpToPx(getCurrentPosition().x) + densityUtil.dpToPx(mraidResizeProperties.offsetX);
        int newWidthInPx = densityUtil.dpToPx(mraidResizeProperties.width);
        // With allowOffscreen false the left edge clamps to 0 and a right overflow shifts the
        // container left, e.g. newX 900 px, width 400 px and device width 1080 px give 900 - 220 =
        // 680; a container wider than the screen ends at 0 and still overflows.
        if (!mraidResizeProperties.allowOffscreen) {
            if (newX < 0) {
                newX = 0;
            } else {
                int mraidViewBottomRightXCoord = newWidthInPx + newX;
                if (mraidViewBottomRightXCoord > deviceInfo.getDeviceWidth()) {
                    newX = Math.max(newX - (mraidViewBottomRightXCoord - deviceInfo.getDeviceWidth()), 0);
                }
            }
        }
        return newX;
    }

    private int calculateMraidResizedAdContainerY() {
        //restrict to top and bottom edges
        int newY = densityUtil.dpToPx(getCurrentPosition().y) + densityUtil.dpToPx(mraidResizeProperties.offsetY);
        int newHeightInPx = densityUtil.dpToPx(mraidResizeProperties.height);
        // The vertical bound is the screen height below the content view's top, matching the max
        // size sent to the page.
        int screenHeightWithoutTitle = deviceInfo.getDeviceHeight() - mraidView.getContentViewTop();
        if (!mraidResizeProperties.allowOffscreen) {
            if (newY < 0) {
                newY = 0;
            } else {
                int mraidViewBottomRightYCoord = newHeightInPx + newY;
                // Same clamping as for X, e.g. newY 1700 px, height 250 px and a 1845 px bound
                // move the top to 1700 - 105 = 1595.
                if (mraidViewBottomRightYCoord > screenHeightWithoutTitle) {
                    newY = Math.max(newY - (mraidViewBottomRightYCoord - screenHeightWithoutTitle), 0);
                }
            }
        }
        return newY;
    }

    public MRAIDOrientationProperties getMRAIDOrientationProperties() {
        return mraidOrientationProperties;
    }

    /**
     * Changes only the stored state; the page is not told, unlike the state changes made inside
     * this class.
     */
    public void setState(MRAIDState mraidState) {
        this.mraidState = mraidState;
    }

    /**
     * A new placement affects later placement injection on load and whether orientation properties
     * apply at once.
     */
    public void setPlacement(MRAIDPlacementType mraidPlacementType) {
        this.mraidPlacementType = mraidPlacementType;
    }

    public MRAIDResizeProperties getMraidResizeProperties() {
        return mraidResizeProperties;
    }

    public MRAIDHostJavaScriptInterface getMraidHostJavaScriptInterface() {
        return mraidHostJavaScriptInterface;
    }


    @Override
    public void onResizeComplete() {
        // Reports the requested size in dp from the resize properties, then moves to RESIZED.
        fireSizeChangeEvent(mraidResizeProperties.width, mraidResizeProperties.height);
        setAndFireMraidStateChange(MRAIDState.RESIZED);
    }

    @Override
    public void onMRAIDAdClose() {
        // Only a resized ad is handled: the page hears DEFAULT before the view leaves its resized
        // layout, and closes in other states do nothing here.
        if (mraidState == MRAIDState.RESIZED) {
            setAndFireMraidStateChange(MRAIDState.DEFAULT);
            mraidView.closeFromResized();
        }
    }

    public void fireSizeChangeEvent(int width, int height) {
        // Produces e.g. mraid.fireSizeChangeEvent(320, 50); with the values passed unchanged.
        StringBuilder command = new StringBuilder().append("mraid.fireSizeChangeEvent(")
                .append(width).append(", ").append(height).append(");");
        injectJavaScript(command.toString());
    }

    /**
     * The annotated methods are callable from page scripts; most of them delegate to the enclosing
     * controller.
     */
    class MRAIDHostJavaScriptInterface {

        @JavascriptInterface
        public String getCurrentAppOrientation() {
            AppOrientation currentOrientation = appInfo.getCurrentAppOrientation(mraidView.getContext());
            boolean isOrientationLocked = appInfo.isCurrentAppOrientationLocked(mraidView.getContext());
            // JSON with the orientation enum's toString under orientation and a boolean under
            // locked.
            return "{\"orientation\": \"" + currentOrientation.toString() + "\", \"locked\": " + isOrientationLocked + "}";

        }

        @JavascriptInterface
        public void setOrientationProperties(String allowOrientationChange) {
            MraidController.this.setOrientationProperties(allowOrientationChange);
        }

        @JavascriptInterface
        public String getCurrentPosition() {
            return MraidController.this.getCurrentPosition().toJson();
        }

        @JavascriptInterface
        public void setResizeProperties(String mraidResizePropertiesHashJson) {
            MraidController.this.setResizeProperties(mraidResizePropertiesHashJson);
        }

        @JavascriptInterface
        public void resize() {
            MraidController.this.resize();
        }

        @JavascriptInterface
        public void mraid_open(String clickUrl) {
            // Opens the given URL through the same handler used for view clicks.
            externalAppIntentHandler.openUrl(mraidView.getContext(), clickUrl);
        }

        @JavascriptInterface
        public void mraid_log(String s) {
            Log.d("MraidController", s);
        }

        @JavascriptInterface
        public void removeExposureChangeListener() {
            // Stops exposure events by detaching both view tree listeners; they come back only on
            // a later layout callback.
            unregisterViewTreeObservers();
        }
    }

}
