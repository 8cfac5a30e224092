package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalnelia.sdk.ads.ZalneliaAds;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Test plumbing shared by the test classes. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Clears the per-process singletons that a real process would lose at its end, so that each
     * test starts the SDKs afresh in its own Robolectric application.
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

    /** Initialises the ad SDK on a plain Activity, as the app's start does, and waits for it. */
    public static void initializeAds() throws Exception {
        resetSingletons();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        ZalneliaAds.initialize(activity, null, status -> done.set(true));
        if (!pumpUntil(done::get)) {
            throw new AssertionError("the ad SDK did not initialise");
        }
    }

    static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper, giving background threads real time, until done (20 s at most). */
    public static boolean pumpUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }
}
