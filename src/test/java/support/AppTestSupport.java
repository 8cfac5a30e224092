package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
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
