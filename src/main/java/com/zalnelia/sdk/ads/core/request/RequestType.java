/*
 * Lists the four kinds of request a BaseRequest can carry.
 */
package com.zalnelia.sdk.ads.core.request;

public enum RequestType {
    INIT,
    STATIC,
    VAST,
    TRACKING
}
