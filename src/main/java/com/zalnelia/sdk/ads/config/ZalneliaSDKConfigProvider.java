/*
 * Resolves the SDK config for an application id, preferring the remote copy and falling back to
 * the bundled asset. loadSDKConfig chains several steps: fetch the URL map, look up the
 * application id, then fetch and parse that config, loading the local asset on any error. The
 * resulting config is cached in a field that getZalneliaSDKConfig returns. Nothing runs until the
 * returned Observable is subscribed, so the getter returns null before the first emission.
 */
package com.zalnelia.sdk.ads.config;

import android.content.Context;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Map;

public class ZalneliaSDKConfigProvider {

  private LoggingUtilAds loggingUtilAds;
  private ZalneliaAdsConfigApiClient zalneliaAdsConfigApiClient;
  private ZalneliaSDKConfigLocalSource zalneliaSDKConfigLocalSource;
  private ZalneliaSDKConfig zalneliaSDKConfig;

  public ZalneliaSDKConfigProvider(ZalneliaAdsConfigApiClient zalneliaAdsConfigApiClient,
      ZalneliaSDKConfigLocalSource zalneliaSDKConfigLocalSource, LoggingUtilAds loggingUtilAds) {
    this.zalneliaAdsConfigApiClient = zalneliaAdsConfigApiClient;
    this.zalneliaSDKConfigLocalSource = zalneliaSDKConfigLocalSource;
    this.loggingUtilAds = loggingUtilAds;
  }

  public ZalneliaSDKConfig getZalneliaSDKConfig() {
    return zalneliaSDKConfig;
  }

  public Observable<Boolean> loadSDKConfig(String applicationId, Context context) {
    // retry(2) resubscribes at most twice, giving up to three map downloads. It sits before
    // flatMap, so errors raised inside flatMap are not retried by it.
    return zalneliaAdsConfigApiClient.fetchConfigMap()
        .retry(2)
        .flatMap(new Function<Map<String, String>, ObservableSource<ZalneliaSDKConfig>>() {
          @Override public ObservableSource<ZalneliaSDKConfig> apply(Map<String, String> configUrlMap)
              throws Exception {
            // A missing key is not retried. It goes straight to the local fallback below.
            if (configUrlMap.containsKey(applicationId)) {
              // This inner retry covers only the config download, giving up to three attempts at
              // the resolved URL.
              return zalneliaAdsConfigApiClient.loadSDKConfig(configUrlMap.get(applicationId))
                  .retry(2);
            } else {
              ZalneliaAdsError zalneliaAdsError =
                  new ZalneliaAdsError(ErrorCodes.NoConfigUrlFoundForApplicationId,
                      String.format(ErrorCodes.NoConfigUrlFoundForApplicationId.getMessage(),
                          applicationId));
              loggingUtilAds.error(zalneliaAdsError.getMessage());
              return Observable.error(zalneliaAdsError);
            }
          }
        })
        .onErrorReturn(error -> {
          // Every upstream error ends up here: a failed map fetch, an unknown application id, or a
          // failed config fetch. Each is replaced by the local config, so the chain only fails if
          // the local load itself throws.
          loggingUtilAds.info("Using local SDK config");
          return zalneliaSDKConfigLocalSource.loadSDKConfig(context);
        })
        .map(zalneliaSDKConfig -> {
          // Caches the config as a side effect; getZalneliaSDKConfig reads it from here.
          this.zalneliaSDKConfig = zalneliaSDKConfig;
          // The emitted value is always true. Callers get the config itself through
          // getZalneliaSDKConfig.
          return true;
        });
  }
}
