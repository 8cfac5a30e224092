/*
 * Exposes an init entry point taking a Context that performs no work.
 */
package com.zenbevio.vz;

import android.content.Context;

public class Helper {
    // Intentionally does nothing.
    public static void init(Context context) {
    }
}
