package support;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.Host;
import example.LoadedWebViewShadow;
import standin.PelradexBackend;
import standin.StandInServer;

/**
 * Starts the app under Robolectric as the host example does, with the SDKs' per-process state
 * cleared; finishes it after each test; reads what the plugins and the stand-in server saw.
 */
public abstract class AppTestSupport {

    protected Host host;

    /** Starts the app as a new process would, with the stand-in server up or down. */
    protected void startApp(boolean serverUp) throws Exception {
        // Cleared before the Host starts, or it would reuse the SDK instances of the previous
        // test's Robolectric application.
        resetSingletons();
        resetPelradex();
        if (serverUp) {
            StandInServer.start();
        } else {
            StandInServer.stop();
        }
        // The server stays up across tests, so its record is cleared here to hold only this test's
        // requests.
        StandInServer.hits.clear();
        PelradexBackend.RECEIVED.clear();
        host = new Host(System.out).start();
    }

    /** Starts the app and initialises the ad plugin through the bridge; its result is cleared. */
    protected void startAppWithAds(String initialiseOptions) throws Exception {
        startApp(true);
        host.exec("ZalneliaAds", "initialise", initialiseOptions);
        // Cleared so that a test sees only the results of its own calls.
        host.results.clear();
    }

    /** Ends the app and lets what its end sends (a session's end) arrive before the next test. */
    @After
    public void finishApp() throws Exception {
        if (host != null) {
            host.finish();
            // Lets what finishing sends arrive now, not in the next test, whose startApp clears
            // the records.
            host.settle();
        }
    }

    /** The names of the events the plugins sent, in order; plain results are left out. */
    protected List<String> events() {
        List<String> names = new ArrayList<>();
        for (Host.Result result : host.results) {
            if (result.event() != null) {
                names.add(result.event());
            }
        }
        return names;
    }

    /** What the WebView engine reports when an image inside the last ad page gets a 404. */
    protected void imageNotFound() throws Exception {
        WebView adWebView = LoadedWebViewShadow.last;
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://ad.360yield.com/files/missing.png"); }
            // A subresource failing, not the ad page itself.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        shadowOf(adWebView).getWebViewClient().onReceivedHttpError(adWebView, image,
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        host.settle();
    }

    /** The requests the stand-in server received whose path starts with the prefix. */
    protected static List<String> hitsOf(String pathPrefix) {
        List<String> found = new ArrayList<>();
        synchronized (StandInServer.hits) {
            for (String hit : StandInServer.hits) {
                // A hit is "METHOD path?query", so the text after the first space is matched, e.g.
                // "GET /adm?p=x" gives "/adm?p=x".
                if (hit.substring(hit.indexOf(' ') + 1).startsWith(pathPrefix)) {
                    found.add(hit);
                }
            }
        }
        return found;
    }

    /**
     * Clears the ad SDK's per-process singletons that a real process would lose at its end, so
     * that each test starts it afresh in its own Robolectric application.
     */
    public static void resetSingletons() throws Exception {
        setStatic("com.zalnelia.sdk.ads.internal.InternalZalneliaAds", "mInstance", null);
        setStatic("com.squareup.picasso.Picasso", "singleton", null);
    }

    /**
     * Clears the game-services SDK's per-process state (its singletons and the features it runs
     * with), as a new process would; what it kept in SharedPreferences stays.
     */
    public static void resetPelradex() throws Exception {
        setStatic("io.pelradex.sdk.PelradexSDK", "instance", null);
        setStatic("io.pelradex.sdk.config.ConfigManager", "mInstance", null);
        setStatic("io.pelradex.sdk.utils.features.FeaturesUtil", "features", new org.json.JSONObject());
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        // The fields are private; set(null, ...) works because they are static.
        f.setAccessible(true);
        f.set(null, value);
    }
}
