package com.zalnelia.sdk.ads.mraid.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A size in dp, as MRAID's getMaxSize and getScreenSize give it.
 */
public class MRAIDSize {

    private final int width;
    private final int height;

    public MRAIDSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Gives {"width":..,"height":..}.
     */
    public String toJson() {
        JSONObject size = new JSONObject();
        // put only throws for a null key or a non-finite number, and neither can happen here, so
        // the catch never fires.
        try {
            size.put("width", width);
            size.put("height", height);
        } catch (JSONException ignore) {

        }
        return size.toString();
    }
}
