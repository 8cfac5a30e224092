package com.zalnelia.sdk.ads.utils.app;

/**
 * The orientation that the app is in.
 */
public enum AppOrientation {
    NONE,
    PORTRAIT,
    LANDSCAPE;

    @Override
    public String toString() {
        // The lower-case form matches the strings fromStringName accepts, so toString and
        // fromStringName round-trip for PORTRAIT and LANDSCAPE.
        return super.toString().toLowerCase();
    }

    /**
     * Converts a string that is either portrait or landscape into an AppOrientation.
     *
     * @param name The string name that is to be converted.
     * @return An AppOrientation of either portrait or landscape or none if anything else is given.
     */
    public static AppOrientation fromStringName(String name) {
        // Matching is exact and case-sensitive, so "Portrait" gives NONE. A null name throws
        // NullPointerException instead of returning NONE.
        switch (name) {
            case "portrait":
                return PORTRAIT;

            case "landscape":
                return LANDSCAPE;

            default:
                return NONE;
        }
    }
}
