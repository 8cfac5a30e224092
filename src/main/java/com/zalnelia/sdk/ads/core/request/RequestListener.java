package com.zalnelia.sdk.ads.core.request;

/**
 * Handed to a request when it is built; requests are executed through the API client, which
 * reports results through its observables, so nothing is called on it.
 */
public interface RequestListener {
}
