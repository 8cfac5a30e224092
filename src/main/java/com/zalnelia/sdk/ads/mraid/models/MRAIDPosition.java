package com.zalnelia.sdk.ads.mraid.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Position and size of the ad, in dp, as MRAID's getDefaultPosition and getCurrentPosition give
 * them.
 */
public class MRAIDPosition {

    /**
     * x and y are the offset of the ad's top-left corner.
     */
    public final int x;
    public final int y;
    private final int width;
    private final int height;

    public MRAIDPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Gives {"x":..,"y":..,"width":..,"height":..}.
     */
    public String toJson() {
        JSONObject position = new JSONObject();
        // put only throws for a null key or a non-finite number, and neither can happen here, so
        // the catch never fires.
        try {
            position.put("x", x);
            position.put("y", y);
            position.put("width", width);
            position.put("height", height);
        } catch (JSONException ignore) {

        }
        return position.toString();
    }
}
