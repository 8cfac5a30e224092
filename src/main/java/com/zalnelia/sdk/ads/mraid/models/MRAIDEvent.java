/*
 * Names the MRAID events; toString gives each event name in camel case, so multiword events become
 * e.g. "sizeChange".
 */
package com.zalnelia.sdk.ads.mraid.models;

public enum MRAIDEvent {
    READY,
    ERROR,
    STATE_CHANGE,
    VIEWABLE_CHANGE,
    SIZE_CHANGE,
    EXPOSURE_CHANGE,
    AUDIO_VOLUME_CHANGE;

    @Override
    public String toString() {
        switch (this) {
            case SIZE_CHANGE:
                return "sizeChange";
            case STATE_CHANGE:
                return "stateChange";
            case VIEWABLE_CHANGE:
                return "viewableChange";
            case EXPOSURE_CHANGE:
                return "exposureChange";
            case AUDIO_VOLUME_CHANGE:
                return "audioVolumeChange";
            default:
                // Covers READY and ERROR, giving "ready" and "error".
                return super.toString().toLowerCase();
        }
    }
}
