package com.zalnelia.sdk.ads.mraid.models;

import com.zalnelia.sdk.ads.utils.app.AppOrientation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orientation properties.
 */
public class MRAIDOrientationProperties {
    /**
     * Immutable; apply returns a new instance.
     */
    public final boolean allowOrientationChange;
    public final AppOrientation forceOrientation;

    /**
     * MRAID defaults: orientation change allowed, no forced orientation.
     */
    public MRAIDOrientationProperties() {
        this(true, AppOrientation.NONE);
    }

    private MRAIDOrientationProperties(boolean allowOrientationChange, AppOrientation forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    /**
     * Takes the page's orientation properties as JSON, e.g.
     * {"allowOrientationChange":false,"forceOrientation":"landscape"}. A missing key keeps the
     * current value; invalid JSON keeps all current values.
     */
    public MRAIDOrientationProperties apply(String properties) {
        try {
            // Invalid JSON, or a value getBoolean or getString can't read, throws JSONException
            // and leaves this instance as it is.
            JSONObject json = new JSONObject(properties);
            boolean allowOrientationChange = this.allowOrientationChange;
            AppOrientation forceOrientation = this.forceOrientation;

            if (json.has("allowOrientationChange")) {
                allowOrientationChange = json.getBoolean("allowOrientationChange");
            }
            if (json.has("forceOrientation")) {
                // Whatever an unknown name maps to is left to AppOrientation.fromStringName.
                forceOrientation = AppOrientation.fromStringName(json.getString("forceOrientation"));
            }
            return new MRAIDOrientationProperties(allowOrientationChange, forceOrientation);
        } catch (JSONException e) {
            // Handing back this instance is enough, because the object can't change.
            return this;
        }
    }
}
