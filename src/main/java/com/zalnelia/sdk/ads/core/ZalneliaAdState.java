/*
 * Lists four ad lifecycle states, from none through loading and loaded to destroyed.
 */
package com.zalnelia.sdk.ads.core;

public enum ZalneliaAdState {
    NONE,
    LOADING,
    LOADED,
    DESTROYED

}
