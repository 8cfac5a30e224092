/*
 * Holds the single SDK instance and runs its startup. The static initialize creates or reuses the
 * instance under a lock. initializeZalneliaAds then copies the caller's settings, sets up
 * SDKDependencyProvider, and runs the device lookups and ad network setup in parallel on a new
 * thread. Each network's status lands in the shared InitializationStatus as it arrives; when all
 * parts complete, isInitialized is set and the callback receives that status on the main thread. A
 * failure marks the instance so the next initialize call retries.
 */
package com.zalnelia.sdk.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zalnelia.sdk.ads.config.ZalneliaSDKConfigProvider;
import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.initialization.InitializationStatus;
import com.zalnelia.sdk.ads.initialization.OnZalneliaAdsInitializationCompleted;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.utils.app.AppInfo;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;
import com.zalnelia.sdk.ads.utils.settings.Settings;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InternalZalneliaAds {

    /**
     * Volatile so that getInstance, which takes no lock, sees the instance created inside
     * initialize.
     */
    private static volatile InternalZalneliaAds mInstance = null;
    private static final Object lock = new Object();

    protected Context context;
    private boolean isInitialized;
    // Set when setup fails, so a later initialize call runs it again.
    private boolean initializationFailed;
    private LoggingUtilAds loggingUtilAds;

    private Settings settings = new Settings();
    private InitializationStatus initializationStatus = new InitializationStatus();

    InternalZalneliaAds(Context context, LoggingUtilAds loggingUtilAds) {
        // An Application or Service context is rejected here; the exception leaves initialize with
        // mInstance still null, so a later call can try again.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context needs to be of Activity type");
        }
        this.context = context;
        this.loggingUtilAds = loggingUtilAds;
    }

    public static InternalZalneliaAds getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("Ads module was not initialized correctly. Make sure you first call " +
                    "ZalneliaAds.initialize(...) before using the instance.");
        }

        return mInstance;
    }

    public static void initialize(Context context, Settings settings, OnZalneliaAdsInitializationCompleted initializationCompleted) {
        if (context == null) {
            // A null context returns without calling the callback.
            LoggingUtilAds.e("Ads module cannot be initialized. Context is null.");
            return;
        }

        synchronized (lock) {
            // Only the first call initializes, or a call after setup failed. Later calls invoke the
            // callback at once if setup has finished; if it is still running, their callback is
            // never called.
            if (mInstance == null) {
                mInstance = new InternalZalneliaAds(context, SDKDependencyProvider.getLoggingUtilAds());
                // The instance is published before setup runs, so getInstance works while setup is
                // still in progress, and isInitialized reports false until onComplete.
                mInstance.initializeZalneliaAds(context, settings, initializationCompleted);
            } else if (mInstance.initializationFailed) {
                // The flag is cleared before the retry, so a second call made during the retry
                // takes the plain path instead of starting a third run.
                mInstance.initializationFailed = false;
                mInstance.initializeZalneliaAds(context, settings, initializationCompleted);
            } else {
                if (initializationCompleted != null && mInstance.isInitialized()) {
                    initializationCompleted.onInitializationCompleted(mInstance.initializationStatus);
                }
            }
        }
    }

    void initializeZalneliaAds(Context context, Settings settings, OnZalneliaAdsInitializationCompleted initializationCompleted) {
        // Only these four values are copied into the held Settings. A null settings argument keeps
        // the previous values, which are the defaults on the first call.
        if (settings != null) {
            this.settings.setWithUserConsent(settings.isWithUserConsent());
            this.settings.setGdprConsentString(settings.getGdprConsentString());
            this.settings.setTestModeEnabled(settings.isTestModeEnabled());
            this.settings.setDebugModeEnabled(settings.isDebugModeEnabled());
        }

        // This must run before the lookups below, which fetch DeviceInfo and the config provider
        // from SDKDependencyProvider.
        SDKDependencyProvider.initialize(context, this.settings);

        DeviceInfo deviceInfo = SDKDependencyProvider.getDeviceInfo();

        // Everything runs in parallel and completes only when all sources complete; an error in
        // any one reaches onError, isInitialized stays false, the callback is not called and the
        // next initialize call starts again.
        Observable.merge(deviceInfo.retrieveRefererUrl(context),
                deviceInfo.retrieveAdvertisingId(context),
                deviceInfo.retrieveDeviceSizes(context),
                initializeAdNetworks(context.getPackageName(), SDKDependencyProvider.getZalneliaSDKConfigProvider(), SDKDependencyProvider.getAdNetworkInitializerFactory()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // Emitted strings only drive the merge; progress is kept in
                    // initializationStatus instead.
                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggingUtilAds.d("Zalnelia Ads Module Initialization failed :" + e.getMessage());
                        synchronized (lock) {
                            initializationFailed = true;
                        }
                    }

                    // The package name and device specs are retrieved only after every merged
                    // source has finished, on the main thread and before the module is marked
                    // initialized.
                    @Override
                    public void onComplete() {
                        // Update App Info
                        deviceInfo.retrievePackageName(context);

                        // Update Device Data
                        deviceInfo.retrieveDeviceSpecs(context);

                        isInitialized = true;

                        LoggingUtilAds.d("Zalnelia Ads Module Initialized");

                        if (initializationCompleted != null) {
                            initializationCompleted.onInitializationCompleted(initializationStatus);
                        }
                    }
                });
    }

    Observable<String> initializeAdNetworks(String packageName, ZalneliaSDKConfigProvider zalneliaSDKConfigProvider, AdNetworkInitializerFactory adNetworkInitializerFactory) {
        // The SDK config is loaded first, and only then is one initializer built per configured
        // network through the factory; their streams are merged, so the networks start in config
        // order but run concurrently. An empty network list merges into a stream that completes at
        // once.
        return zalneliaSDKConfigProvider.loadSDKConfig(packageName, context).
                flatMap(
                        s -> {
                            List<Observable<AdNetworkStatus>> adNetworkStatusObservables = new ArrayList<>();

                            for (AdNetwork adNetwork : zalneliaSDKConfigProvider.getZalneliaSDKConfig().getAdNetworks()) {
                                adNetworkStatusObservables.add(adNetworkInitializerFactory.createAdNetworkInitializer(adNetwork).initialize(context));
                            }

                            return Observable.merge(
                                    Observable.fromIterable(adNetworkStatusObservables));
                        })
                .map(
                        adNetworkStatus -> {
                            // Statuses are keyed by name, so a later status with the same name
                            // replaces an earlier one.
                            initializationStatus.addAdNetworkStatus(adNetworkStatus);

                            // The string form is emitted only to fit the merged String stream in
                            // initializeZalneliaAds.
                            return adNetworkStatus.toString();
                        });
    }

    private String getApplicationId(AppInfo appInfo) {
        String applicationId;

        try {
            // Any exception, such as missing meta-data, falls back to an empty string.
            applicationId = appInfo.getApplicationMetaData(context).getString("com.zalnelia.sdk.ads.APPLICATION_ID");
        } catch (Exception ex) {
            applicationId = "";
        }

        return applicationId;
    }

    public boolean isProviderInitialized(AdProvider provider) {
        // The provider argument is not consulted; the answer depends only on whether startup has
        // completed.
        if (isInitialized) {
            return true;
        }

        return false;
    }

    /**
     * Set the Settings object
     *
     * @param settings Settings object
     */
    public void setSettings(Settings settings) {
        // Replaces the object that initializeZalneliaAds copied values into.
        this.settings = settings;
    }

    /**
     * Get the Settings object
     *
     * @return Settings object
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Check if module is initialized
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Get activity context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get main thread looper
     */
    public Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    public InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }
}
