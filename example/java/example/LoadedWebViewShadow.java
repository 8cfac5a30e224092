package example;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView shadow, also keeping the WebView that was last given content: an ad's
 * WebView may load before it is in any view tree, and the host reports its page as finished
 * (page-finished). Registered in src/test/resources/robolectric.properties.
 */
@Implements(WebView.class)
public class LoadedWebViewShadow extends ShadowWebView {

    /**
     * Static, so it holds across Activities; Host.start resets it, and each later load overwrites
     * it.
     */
    public static WebView last;

    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Recorded only after the real load has been handed on.
        last = real;
    }
}
