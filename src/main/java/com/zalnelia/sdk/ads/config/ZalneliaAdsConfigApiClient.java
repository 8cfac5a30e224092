/*
 * Fetches SDK configuration over HTTP and exposes it as RxJava Observables. fetchConfigMap
 * downloads a JSON object of string keys to config URLs from a fixed address, and loadSDKConfig
 * downloads and parses the config at one such URL. Each request runs inside Observable.create, so
 * it is made on subscription and made again on every resubscription, which is what makes retry
 * work for callers. Successful responses are logged through the interceptor before parsing, and
 * failures are turned into ZalneliaAdsError by createZalneliaAdsError.
 */
package com.zalnelia.sdk.ads.config;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.network.ZalneliaAdsHttpClient;
import com.zalnelia.sdk.ads.core.network.NetworkLogInterceptor;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.Map;

public class ZalneliaAdsConfigApiClient {

  private Gson gson;
  private ZalneliaAdsHttpClient zalneliaAdsHttpClient;
  private NetworkLogInterceptor networkLogInterceptor;
  public static final String configMapUrl =
      "https://adsdk.sdkconfig.example/mobilesdk/android/v1/ConfigUrlMap.json";

  public ZalneliaAdsConfigApiClient(
      Gson gson,
      ZalneliaAdsHttpClient zalneliaAdsHttpClient,
      NetworkLogInterceptor networkLogInterceptor) {
    this.gson = gson;
    this.zalneliaAdsHttpClient = zalneliaAdsHttpClient;
    this.networkLogInterceptor = networkLogInterceptor;
  }

  /**
   * Emits one parsed config and completes. On a failed response or a thrown exception it emits an
   * ZalneliaAdsError instead, so callers see errors of a single type.
   */
  public Observable<ZalneliaSDKConfig> loadSDKConfig(String zalneliaAdsConfigUrl) {
    return Observable.create(emitter -> {
      try {
        ZalneliaAdsHttpClient.Response response = zalneliaAdsHttpClient.makeRequestCall(zalneliaAdsConfigUrl);
        if (response.isSuccessful()) {
          networkLogInterceptor.onResponse(response.getResponseCode(), response.getResponse(), zalneliaAdsConfigUrl);
          ZalneliaSDKConfig zalneliaSDKConfig =
              gson.fromJson(response.getResponse(), ZalneliaSDKConfig.class);
          emitter.onNext(zalneliaSDKConfig);
        } else {
          // An unsuccessful response is expected to carry an exception. If getException() were
          // null, the NullPointerException would reach the catch block and surface as an UnKnown
          // error.
          networkLogInterceptor.onError(response.getResponseCode(), response.getException().getMessage(), zalneliaAdsConfigUrl);
          emitter.onError(createZalneliaAdsError(response.getException()));
        }
        // In the failure branch the emitter has already terminated with onError, so this
        // onComplete is ignored.
        emitter.onComplete();
      } catch (Exception exception) {
        emitter.onError(createZalneliaAdsError(exception));
        emitter.onComplete();
      }
    });
  }

  public Observable<Map<String, String>> fetchConfigMap() {
    return Observable.create(emitter -> {
      try {
        ZalneliaAdsHttpClient.Response response = zalneliaAdsHttpClient.makeRequestCall(configMapUrl);
        if (response.isSuccessful()) {
          networkLogInterceptor.onResponse(response.getResponseCode(), response.getResponse(), configMapUrl);
          // A TypeToken is needed because generic type arguments are erased at runtime, so
          // Map<String, String> has no class literal to give Gson.
          Type typeOfHashMap = new TypeToken<Map<String, String>>() {
          }.getType();

          Map<String, String> configMap =
              gson.fromJson(response.getResponse(), typeOfHashMap);
          emitter.onNext(configMap);
        } else {
          networkLogInterceptor.onError(response.getResponseCode(), response.getException().getMessage(), configMapUrl);
          emitter.onError(createZalneliaAdsError(response.getException()));
        }
        emitter.onComplete();
      } catch (Exception exception) {
        emitter.onError(createZalneliaAdsError(exception));
        emitter.onComplete();
      }
    });
  }

  /**
   * Errors that are already ZalneliaAdsError pass through with their own code. Any other exception
   * becomes an UnKnown error that keeps the original message.
   */
  private ZalneliaAdsError createZalneliaAdsError(Exception exception) {
    if (exception instanceof ZalneliaAdsError) {
      return ((ZalneliaAdsError) exception);
    } else {
      return new ZalneliaAdsError(ErrorCodes.UnKnown, exception.getMessage());
    }
  }
}
