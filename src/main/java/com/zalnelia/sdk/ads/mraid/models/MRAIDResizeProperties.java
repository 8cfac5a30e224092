/*
 * Immutable set of resize values. The no-arg constructor gives zeros with offscreen allowed. apply
 * parses a JSON string into a new instance and leaves this one unchanged.
 */
package com.zalnelia.sdk.ads.mraid.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resize properties.
 */
public class MRAIDResizeProperties {
    public final int width;
    public final int height;
    public final int offsetX;
    public final int offsetY;
    public final boolean allowOffscreen;

    public MRAIDResizeProperties() {
        this(0, 0, 0, 0, true);
    }

    private MRAIDResizeProperties(int width, int height, int offsetX, int offsetY, boolean allowOffscreen) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.allowOffscreen = allowOffscreen;
    }

    /**
     * width, height, offsetX and offsetY are required, so a missing key throws JSONException.
     * allowOffscreen is optional and carries over from this instance, e.g.
     * {"width":320,"height":50,"offsetX":0,"offsetY":0} applied to the default keeps it true.
     */
    public MRAIDResizeProperties apply(String properties) throws JSONException {
        JSONObject json = new JSONObject(properties);
        boolean allowOffscreen = this.allowOffscreen;

        if (json.has("allowOffscreen")) {
            allowOffscreen = json.getBoolean("allowOffscreen");
        }

        return new MRAIDResizeProperties(json.getInt("width"),
                json.getInt("height"),
                json.getInt("offsetX"),
                json.getInt("offsetY"),
                allowOffscreen);
    }
}
