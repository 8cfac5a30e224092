package io.pelradex.sdk.utils.logging;

import android.util.Log;

/**
 * Writes the SDK's log lines under one tag.
 */
public class LoggingUtil {
    /**
     * Filter logcat by this tag to see the SDK's lines.
     */
    private static final String TAG = "PelradexSDK";

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
