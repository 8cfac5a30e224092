/*
 * Contract for starting one ad network: initialize emits that network's statuses, then completes.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;

import io.reactivex.Observable;

interface AdNetworkInitializer {
    Observable<AdNetworkStatus> initialize(Context context);
}
