package com.zalnelia.sdk.ads.mraid.models;

import com.zalnelia.sdk.ads.utils.device.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON payload of an exposure change. Rectangles come in pixels and are written in dp.
 */
public class MRAIDExposureChangeEvent {

    private double exposurePercentage;
    private MRAIDRect mraidRect;
    private MRAIDRect[] occlusionRectangles;
    private DensityUtil densityUtil;

    /**
     * Create new MRAIDExposureChangeEvent with the specified viewable percentage,
     * view rectangle and array of occluding rectangles.
     *
     * @param exposurePercentage viewable percentage of the MRAID view
     * @param mraidRect visible part of the MRAID view
     * @param occlusionRectangles array of occluding rectangles
     * @param densityUtil Resolution and Density util
     */
    public MRAIDExposureChangeEvent(double exposurePercentage, MRAIDRect mraidRect, MRAIDRect[] occlusionRectangles, DensityUtil densityUtil) {
        this.exposurePercentage = exposurePercentage;
        this.mraidRect = mraidRect;
        this.occlusionRectangles = occlusionRectangles;
        this.densityUtil = densityUtil;
    }

    /**
     * If JSONException is thrown, the partly filled object is returned. The occlusionRectangles
     * key is left out when the array is null; an empty array gives [].
     */
    public String toJson() {
        JSONObject event = new JSONObject();
        JSONArray occlusionRects = new JSONArray();
        try {

            // Viewable percentage
            event.put("exposedPercentage", exposurePercentage);

            // Rectangle of the visible MRAID view
            event.put("visibleRectangle", toJsonObject(mraidRect));

            if (occlusionRectangles != null) {
                // Occluding rectangles
                for (MRAIDRect occlusionRect : occlusionRectangles) {
                    occlusionRects.put(toJsonObject(occlusionRect));
                }
                // Add occluding rectangles to object only if they were provided
                event.put("occlusionRectangles", occlusionRects);
            }
        } catch (JSONException ignore) {

        }
        return event.toString();
    }

    /**
     * mraidRect must not be null. For example, left 100 px at two pixels per dp gives x 50.
     */
    JSONObject toJsonObject(MRAIDRect mraidRect) throws JSONException {

        // X, Y, dimensions of a rectangle converted to dp
        JSONObject rect = new JSONObject();
        rect.put("x", densityUtil.pxToDp(mraidRect.left));
        rect.put("y", densityUtil.pxToDp(mraidRect.top));
        rect.put("width", densityUtil.pxToDp(mraidRect.width()));
        rect.put("height", densityUtil.pxToDp(mraidRect.height()));
        return rect;
    }

}
