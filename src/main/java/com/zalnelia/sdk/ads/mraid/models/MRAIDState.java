/*
 * toString lowercases the constant name, e.g. RESIZED gives "resized".
 */
package com.zalnelia.sdk.ads.mraid.models;

public enum MRAIDState {
    LOADING,
    DEFAULT,
    EXPANDED,
    RESIZED,
    HIDDEN;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
