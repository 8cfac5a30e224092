package com.zalnelia.sdk.ads.providers;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized names matter: Gson maps the JSON value "ImproveDigital" to IMPROVE_DIGITAL, while the
 * other constants use their own names.
 */
public enum AdProvider {

    NONE,
    PELRADEX,
    @SerializedName("ImproveDigital")
    IMPROVE_DIGITAL,
    AdMob;

    /**
     * Unknown names map to NONE rather than failing. "Pelradex" is not matched, so PELRADEX never
     * comes back from here. A null name throws NullPointerException from the string switch.
     */
    public static AdProvider fromName(String name) {
        switch (name) {
            case "ImproveDigital":
                return IMPROVE_DIGITAL;
            case "AdMob":
                return AdMob;
            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        String stringValue;
        switch (this) {
            case IMPROVE_DIGITAL:
                stringValue = "ImproveDigital";
                break;
            case AdMob:
                stringValue = "AdMob";
                break;
            case PELRADEX:
                stringValue = "Pelradex";
                break;
            default:
                stringValue = "None";
                break;
        }
        return stringValue;
    }

}
