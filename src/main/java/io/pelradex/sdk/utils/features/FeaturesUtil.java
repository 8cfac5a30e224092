package io.pelradex.sdk.utils.features;

import org.json.JSONObject;

/**
 * The features the SDK runs with, as {"name": {"enabled": bool, "versionId": "..."}}; PelradexSDK
 * sets them from the backend's answer over the bundled defaults.
 */
public class FeaturesUtil {
    /**
     * volatile so readers on other threads see a new set; setFeatures swaps the whole object and
     * never merges.
     */
    private static volatile JSONObject features = new JSONObject();

    /**
     * Must not be null, since the lookups call it directly.
     */
    public static void setFeatures(JSONObject newFeatures) {
        features = newFeatures;
    }

    /**
     * An unknown feature is off.
     */
    public static boolean isFeatureEnabled(String name) {
        // With {"ads":{"enabled":true}}, "ads" gives true and "shop" gives false.
        JSONObject feature = features.optJSONObject(name);
        return feature != null && feature.optBoolean("enabled", false);
    }

    /**
     * "" for an unknown feature.
     */
    public static String getVersionId(String name) {
        JSONObject feature = features.optJSONObject(name);
        return feature != null ? feature.optString("versionId", "") : "";
    }
}
