/*
 * Holds the SDK's shared services in static fields. `initialize` builds them all in one pass and
 * wires the dependent ones together: the HTTP client, parser factory and log interceptor go into
 * the API client, the API client goes into the tracker, and the tracker, schedulers and logger go
 * into the resender. The static getters then hand every caller those same instances. Until
 * `initialize` has run, every getter returns null, except `getMediationAdapter`, which reads the
 * separate adapter map. That map is filled only through `setMediationAdapter` and is never touched
 * by `initialize`.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.config.ZalneliaAdsConfigApiClient;
import com.zalnelia.sdk.ads.config.ZalneliaSDKConfigLocalSource;
import com.zalnelia.sdk.ads.config.ZalneliaSDKConfigProvider;
import com.zalnelia.sdk.ads.config.models.BannerAdConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;
import com.zalnelia.sdk.ads.config.models.InterstitialAdConfig;
import com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig;
import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdPresenterFactory;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdViewFactory;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.AdVisibilityTrackerFactory;
import com.zalnelia.sdk.ads.core.location.ZalneliaLocationProvider;
import com.zalnelia.sdk.ads.core.network.ZalneliaAdsHttpClient;
import com.zalnelia.sdk.ads.core.network.NetworkLogInterceptor;
import com.zalnelia.sdk.ads.core.parser.ZalneliaAdsParser;
import com.zalnelia.sdk.ads.core.parser.ZalneliaAdsParserFactory;
import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequestResender;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalAdsParser;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.ZalneliaPermissionUtil;
import com.zalnelia.sdk.ads.utils.app.AppInfo;
import com.zalnelia.sdk.ads.utils.connectivity.ConnectivityInfo;
import com.zalnelia.sdk.ads.utils.device.DensityUtil;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;
import com.zalnelia.sdk.ads.utils.file.FileUtils;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;
import com.zalnelia.sdk.ads.utils.settings.Settings;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Provider class for all the reusable dependencies across the SDK
 */

public class SDKDependencyProvider {
    private static Gson gson;
    private static LoggingUtilAds loggingUtilAds;
    private static DeviceInfo deviceInfo;
    private static ZalneliaAdsHttpClient zalneliaAdsHttpClient;
    private static ZalneliaAdsParserFactory zalneliaAdsParserFactory;
    private static ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;
    private static DensityUtil densityUtil;
    private static ConnectivityInfo connectivityInfo;
    private static AppInfo appInfo;
    private static ZalneliaAdsTracker zalneliaAdsTracker;
    private static ExternalAppIntentHandler externalAppIntentHandler;
    private static ZalneliaLocationProvider zalneliaLocationProvider;
    private static ZalneliaAdsApiClient zalneliaAdsApiClient;
    private static ZalneliaPermissionUtil zalneliaPermissionUtil;
    private static BannerAdViewFactory bannerAdViewFactory;
    private static BannerAdPresenterFactory bannerAdPresenterFactory;
    private static NetworkLogInterceptor networkLogInterceptor;
    private static HttpProxyCacheServer httpProxyCacheServer;
    private static ZalneliaSDKConfigProvider zalneliaSDKConfigProvider;
    /**
     * Created eagerly, unlike the other fields, so adapters can be registered or looked up before
     * or without `initialize`. It is a plain `HashMap` keyed by provider id.
     */
    private static Map<Integer,MediationAdapter> mediationAdapters = new HashMap<>();
    private static AdNetworkInitializerFactory adNetworkInitializerFactory;
    private static MediationAdapterSelectorFactory mediationAdapterSelectorFactory;
    private static MediationBannerAdRequestFactory mediationBannerAdRequestFactory;
    private static MediationInterstitialAdRequestFactory mediationInterstitialAdRequestFactory;
    private static MediationRewardedVideoAdRequestFactory mediationRewardedVideoAdRequestFactory;
    private static AdVisibilityTrackerFactory adVisibilityTrackerFactory;
    private static TrackingRequestResender trackingRequestResender;



    /**
     * Call this to initialize all the dependencies after successful SDK init call.
     * @param context context
     * @param settings SDK settings
     */
    public static void initialize(Context context, Settings settings) {

        // Lets Gson pick the `BaseAdConfig` subclass from the JSON "adType" field. For example,
        // {"adType":"Interstitial", ...} is read as an `InterstitialAdConfig`. A label other than
        // these three is not mapped to any subclass.
        RuntimeTypeAdapterFactory<BaseAdConfig> baseAdConfigAdapter =
                RuntimeTypeAdapterFactory.of(BaseAdConfig.class, "adType")
                        .registerSubtype(BannerAdConfig.class, "Banner")
                        .registerSubtype(InterstitialAdConfig.class, "Interstitial")
                        .registerSubtype(RewardedVideoAdConfig.class, "RewardedVideo");

        // This single Gson instance is passed to both config sources created below and is also
        // returned by `getGson`, so all of them parse ad configs the same way.
        gson = new GsonBuilder()
                .registerTypeAdapterFactory(baseAdConfigAdapter)
                .create();

        deviceInfo = new DeviceInfo();


        // Only the display density scale factor is passed on. It is the screen dpi divided by 160,
        // so a 320 dpi screen gives 2.0.
        densityUtil = new DensityUtil(context.getResources().getDisplayMetrics()
                .density);

        connectivityInfo = new ConnectivityInfo();
        appInfo = new AppInfo();
        loggingUtilAds = new LoggingUtilAds();
        externalAppIntentHandler = new ExternalAppIntentHandler();
        // Takes the application context rather than the context passed in. The object lives in a
        // static field for the whole process and so should not keep a shorter-lived context alive.
        zalneliaPermissionUtil = new ZalneliaPermissionUtil(context.getApplicationContext());

        // The debug flag is read once here as a plain boolean. Changing the settings after
        // `initialize` does not reach this interceptor.
        networkLogInterceptor = new NetworkLogInterceptor(
                loggingUtilAds, settings.isDebugModeEnabled());

        zalneliaAdsHttpClient = new ZalneliaAdsHttpClient();

        // Only `IMPROVE_DIGITAL` is put into this map, so it is the only `AdProvider` with a
        // parser in the factory built from it.
        Map<AdProvider, ZalneliaAdsParser> map = new HashMap<>();
        map.put(AdProvider.IMPROVE_DIGITAL, new ImproveDigitalAdsParser());
        zalneliaAdsParserFactory = new ZalneliaAdsParserFactory(map);

        // Must come after the HTTP client, parser factory and interceptor lines, because all three
        // are passed in here and would still be null otherwise.
        zalneliaAdsApiClient = new ZalneliaAdsApiClient(
                zalneliaAdsHttpClient,
                zalneliaAdsParserFactory,
                networkLogInterceptor);

        zalneliaAdsRxSchedulers = new ZalneliaAdsRxSchedulers();

        // Needs zalneliaAdsApiClient, so it must be created after the API client.
        zalneliaAdsTracker = new ZalneliaAdsTracker(zalneliaAdsApiClient);
        bannerAdViewFactory = new BannerAdViewFactory();
        bannerAdPresenterFactory = new BannerAdPresenterFactory();

        // Every collaborator of the location provider gets the application context, for the same
        // reason as the permission util.
        zalneliaLocationProvider = new ZalneliaLocationProvider(
                LocationServices.getFusedLocationProviderClient(context.getApplicationContext()),
                zalneliaPermissionUtil,
                GoogleApiAvailability.getInstance(),
                context.getApplicationContext());
        // Location work begins inside `initialize` itself: the last known location is loaded
        // first, then updates are started. Both run on this one shared provider instance.
        zalneliaLocationProvider.loadLastKnownLocation();
        zalneliaLocationProvider.startLocationUpdates();
        // The video cache proxy stores its files in the directory that `FileUtils` picks for this
        // context.
        httpProxyCacheServer = new HttpProxyCacheServer.Builder(context).cacheDirectory(FileUtils.getVideoCacheDir(context)).build();

        // Installs a process-wide Picasso singleton. Picasso throws `IllegalStateException` if a
        // singleton instance already exists, so this line can succeed only once per process.
        Picasso.setSingletonInstance(new Picasso.Builder(context).build());

        // Shares gson and the HTTP client with the ad pipeline; the local source reads the bundled
        // default_zalnelia_sdk_config.json.
        zalneliaSDKConfigProvider = new ZalneliaSDKConfigProvider(
                new ZalneliaAdsConfigApiClient(gson, zalneliaAdsHttpClient, networkLogInterceptor),
                new ZalneliaSDKConfigLocalSource(gson, "default_zalnelia_sdk_config.json"),
                getLoggingUtilAds());

        // The factories from here to the visibility tracker factory take no other dependencies,
        // except the selector factory, which gets the logger. Their relative order therefore does
        // not matter.
        adNetworkInitializerFactory = new AdNetworkInitializerFactory();

        mediationAdapterSelectorFactory = new MediationAdapterSelectorFactory(getLoggingUtilAds());

        mediationBannerAdRequestFactory = new MediationBannerAdRequestFactory();
        mediationInterstitialAdRequestFactory = new MediationInterstitialAdRequestFactory();
        mediationRewardedVideoAdRequestFactory = new MediationRewardedVideoAdRequestFactory();

        adVisibilityTrackerFactory = new AdVisibilityTrackerFactory();

        // Uses the getters, so zalneliaAdsTracker, the schedulers and loggingUtilAds must already
        // be assigned above this point.
        trackingRequestResender = new TrackingRequestResender(
                getZalneliaAdsTracker(),
                getZalneliaAdsRxSchedulers(),
                getLoggingUtilAds());
    }

    /**
     * Like every getter below except `getMediationAdapter`, this returns null if called before
     * `initialize`, and otherwise the instance from the latest `initialize` call.
     */
    public static Gson getGson() {
        return gson;
    }

    public static ZalneliaAdsApiClient getZalneliaAdsApiClient() {
        return zalneliaAdsApiClient;
    }

    public static ZalneliaAdsHttpClient getZalneliaAdsHttpClient() {
        return zalneliaAdsHttpClient;
    }

    public static ZalneliaAdsParserFactory getZalneliaAdsParserFactory() {
        return zalneliaAdsParserFactory;
    }

    public static ZalneliaAdsRxSchedulers getZalneliaAdsRxSchedulers() {
        return zalneliaAdsRxSchedulers;
    }

    public static ZalneliaAdsTracker getZalneliaAdsTracker() {
        return zalneliaAdsTracker;
    }

    public static LoggingUtilAds getLoggingUtilAds() {
        return loggingUtilAds;
    }

    public static ExternalAppIntentHandler getExternalAppIntentHandler() {
        return externalAppIntentHandler;
    }

    public static BannerAdPresenterFactory getBannerAdPresenterFactory() {
        return bannerAdPresenterFactory;
    }

    public static DensityUtil getDensityUtil() {
        return densityUtil;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static ConnectivityInfo getConnectivityInfo() {
        return connectivityInfo;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static ZalneliaLocationProvider getZalneliaLocationProvider() {
        return zalneliaLocationProvider;
    }

    public static ZalneliaPermissionUtil getZalneliaPermissionUtil() {
        return zalneliaPermissionUtil;
    }

    public static BannerAdViewFactory getBannerAdViewFactory() {
        return bannerAdViewFactory;
    }

    public static HttpProxyCacheServer getHttpProxyCacheServer() {
        return httpProxyCacheServer;
    }

    public static ZalneliaSDKConfigProvider getZalneliaSDKConfigProvider() {
        return zalneliaSDKConfigProvider;
    }

    /**
     * Registering a second adapter under the same provider id replaces the first one.
     */
    public static void setMediationAdapter(int providerId, MediationAdapter mediationAdapter){
        mediationAdapters.put(providerId,mediationAdapter);
    }

    /**
     * Returns null for a provider id that was never registered.
     */
    public static MediationAdapter getMediationAdapter(int providerId){
        return mediationAdapters.get(providerId);
    }

    public static AdNetworkInitializerFactory getAdNetworkInitializerFactory() {
        return adNetworkInitializerFactory;
    }

    public static MediationAdapterSelectorFactory getMediationAdapterSelectorFactory() {
        return mediationAdapterSelectorFactory;
    }

    public static MediationBannerAdRequestFactory getMediationBannerAdRequestFactory() {
        return mediationBannerAdRequestFactory;
    }

    public static MediationInterstitialAdRequestFactory getMediationInterstitialAdRequestFactory() {
        return mediationInterstitialAdRequestFactory;
    }

    public static MediationRewardedVideoAdRequestFactory getMediationRewardedVideoAdRequestFactory() {
        return mediationRewardedVideoAdRequestFactory;
    }

    public static AdVisibilityTrackerFactory getAdVisibilityTrackerFactory() {
        return adVisibilityTrackerFactory;
    }

    public static TrackingRequestResender getTrackingRequestResender() {
        return trackingRequestResender;
    }
}
