package com.zalnelia.sdk.ads.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Util to retrieve information about the app itself: its manifest meta-data and its orientation.
 */
public class AppInfo {

    /**
     * Get the meta-data of the application element of the manifest.
     *
     * @param context Any context of the app.
     * @return The meta-data Bundle, or null when the manifest declares none.
     * @throws PackageManager.NameNotFoundException When the package of the context is not installed.
     */
    public Bundle getApplicationMetaData(Context context) throws PackageManager.NameNotFoundException {
        // metaData stays null when the application element has no meta-data entries.
        return context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData;
    }

    /**
     * Get the orientation the app is currently shown in.
     *
     * @param context The context whose configuration is read.
     * @return PORTRAIT or LANDSCAPE, or NONE when the configuration does not say.
     */
    public AppOrientation getCurrentAppOrientation(Context context) {
        // ORIENTATION_UNDEFINED and any other value fall through to NONE.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return AppOrientation.PORTRAIT;
            case Configuration.ORIENTATION_LANDSCAPE:
                return AppOrientation.LANDSCAPE;
            default:
                return AppOrientation.NONE;
        }
    }

    /**
     * Check if the app is kept in one orientation (portrait or landscape).
     *
     * @param context The context of the shown screen; only an Activity knows its requested orientation.
     * @return True if the activity requested a portrait or landscape orientation, false otherwise
     * (including when the context is not an Activity).
     */
    public boolean isCurrentAppOrientationLocked(Context context) {
        // Application and service contexts have no requested orientation, so they count as
        // unlocked.
        if (!(context instanceof Activity)) {
            return false;
        }

        switch (((Activity) context).getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
            // LOCKED keeps whatever orientation is current, so it counts as fixed too.
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                return true;
            // Values such as UNSPECIFIED, SENSOR and USER let the screen rotate.
            default:
                return false;
        }
    }
}
