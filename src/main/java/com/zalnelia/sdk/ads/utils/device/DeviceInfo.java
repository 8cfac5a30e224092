/*
 * Gathers facts about the device and host app (advertising id, screen size and density, package
 * and OS version, model and type, install referrer) into fields that the SDK reads through
 * getters. The three Observable methods run their work only when subscribed, store results through
 * setters as a side effect and always emit an empty string, so callers wait for completion before
 * reading the matching getters. The two void retrieve methods fill their fields at once. Failures
 * are printed and leave the affected fields as they were. getAdvertisingId consults the SDK
 * settings on every call.
 */
package com.zalnelia.sdk.ads.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * DeviceInfo retrieves and holds information about the device and the app.
 */
public class DeviceInfo {

    /**
     * Filled by the retrieve methods; until the matching one runs, string fields are null and
     * numeric ones are zero.
     */
    private String advertisingId;
    private String packageName;
    private int deviceWidth;
    private int deviceHeight;
    /**
     * Density bucket label such as "XHDPI", or null when densityDpi matches none of the listed
     * constants; deviceDensityValue holds the raw scale factor.
     */
    private String deviceDensity;
    private int sdkVersion;
    private float deviceDensityValue;
    private String referrerUrl;
    private String os;
    private String osVersion;
    private String deviceManufacturer;
    private String deviceModel;
    /**
     * Set by retrieveDeviceSpecs to 5 for a tablet and 4 otherwise.
     */
    private int deviceType;
    /**
     * The four vast fields hold fixed values written by retrieveDeviceSpecs, not values read from
     * the device.
     */
    private String vastVersion;
    private String vastMinDuration;
    private String vastMaxDuration;
    private String vastFormatType;

    /**
     * DeviceInfo constructor.
     */
    public DeviceInfo() {
        //nothing
    }

    /**
     * Retrieves the advertisingId of the device.
     *
     * @param context The context that will be used to retrieve the adevrtisingId.
     */
    public Observable<String> retrieveAdvertisingId(final Context context) {
        // fromCallable defers the lookup until subscription;
        // AdvertisingIdClient.getAdvertisingIdInfo throws on the main thread, and that exception
        // would be caught here with the id left unset, so subscribe on a background scheduler.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call()  {
                try {
                    String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    LoggingUtilAds.d("Retrieved Advertising Id: " + adId);
                    setAdvertisingId(adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Emits "" whether or not the id was found; the result lives only in the field and
                // is read through getAdvertisingId.
                return "";
            }
        });
    }

    /**
     * Retrieves the device sizes.
     *
     * @param context The context that will be used to retrieve the device sizes.
     */
    public Observable<String> retrieveDeviceSizes(final Context context) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                try {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    setDeviceWidth(metrics.widthPixels);
                    setDeviceHeight(metrics.heightPixels);
                    LoggingUtilAds.d("Retrieved Device Width: " + metrics.widthPixels);
                    LoggingUtilAds.d("Retrieved Device Height: " + metrics.heightPixels);

                    String screenDensityType = null;
                    // Example: a 320 dpi screen with density 2.0 stores "XHDPI" and 2.0; a dpi
                    // value not among these cases leaves the label null.
                    int screenDensity = metrics.densityDpi;
                    float screenDensityValue = metrics.density;

                    switch (screenDensity) {
                        case DisplayMetrics.DENSITY_MEDIUM:
                            screenDensityType = "MDPI"; // 160 dpi
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                        case DisplayMetrics.DENSITY_TV:
                            screenDensityType = "HDPI"; // 240 and 213 dpi
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                        case DisplayMetrics.DENSITY_280:
                            screenDensityType = "XHDPI"; // 280 and 320 dpi
                            break;
                        case DisplayMetrics.DENSITY_400:
                        case DisplayMetrics.DENSITY_XXHIGH:
                        case DisplayMetrics.DENSITY_360:
                        case DisplayMetrics.DENSITY_420:
                            screenDensityType = "XXHDPI"; //360, 400, 420  and 480 dpi
                            break;
                        case DisplayMetrics.DENSITY_560:
                        case DisplayMetrics.DENSITY_XXXHIGH:
                            screenDensityType = "XXXHDPI"; //560 and 640 dpi
                            break;
                        case DisplayMetrics.DENSITY_LOW:
                            screenDensityType = "LDPI"; // 120 dpi
                            break;
                    }

                    // Stored even when null, which overwrites any earlier label.
                    setDeviceDensity(screenDensityType);
                    setDeviceDensityValue(screenDensityValue);
                    LoggingUtilAds.d("Retrieved Device Density: " + screenDensityType);
                    LoggingUtilAds.d("Retrieved Device Density Value: " + screenDensityValue);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
        });
    }

    /**
     * Retrieves the package name of the app using the sdk.
     *
     * @param context The context that will be used to retrieve the package name.
     */
    public void retrievePackageName(final Context context) {
        try {
            // Runs synchronously, unlike the Observable retrieves; os is always "android" and the
            // version comes from Build.
            setOs("android");
            setOsVersion(Build.VERSION.RELEASE);
            setPackageName(context.getPackageName());
            // sdkVersion has no setter, so this is the only place it is written.
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves the device specs.
     *
     * @param context The context that will be used to check whether the device is a tablet.
     */
    public void retrieveDeviceSpecs(final Context context) {
        try {
            setDeviceManufacturer(Build.MANUFACTURER);
            setDeviceModel(Build.MODEL);
            // These VAST values are constants that do not depend on the context or the device.
            setVastVersion("4.0");
            setVastMinDuration("1");
            setVastMaxDuration("45");
            setVastFormatType("mp4");

            // isTablet reads the screen layout size from the context's configuration.
            if (isTablet(context)) {
                setDeviceType(5);
            } else {
                setDeviceType(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves the install referrer url.
     *
     * @param context The context that will be used to retrieve the install referrer url.
     */
    public Observable<String> retrieveRefererUrl(final Context context) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                try {
                    // The referrer is cached in SharedPreferences under "ZalneliaAds-Referrer", so
                    // once a referrer has been stored, later runs do not query the install
                    // referrer service.
                    final SharedPreferences sharedPref = context.getSharedPreferences("PelradexAds", Context.MODE_PRIVATE);
                    final String referrerUrl = sharedPref.getString("ZalneliaAds-Referrer", null);

                    // A cached value returns at once without opening a connection.
                    if (referrerUrl != null) {
                        setReferrerUrl(referrerUrl);
                        return "";
                    }

                    final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

                    // startConnection returns before its callback fires, so the callable emits ""
                    // below while the referrer may still be loading; referrerUrl and the cache are
                    // set later, inside the callback.
                    referrerClient.startConnection(new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            // Any other response code leaves referrerUrl unset and nothing cached,
                            // so the next subscription tries again.
                            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        //     Connection established.
                                try {
                                    ReferrerDetails response = referrerClient.getInstallReferrer();
                                    if (response != null) {
                                        String installReferrer = response.getInstallReferrer();
                                        if (installReferrer != null) {
                                            setReferrerUrl(installReferrer);
                                            // apply writes the cache in the background; a null
                                            // referrer string is never stored.
                                            sharedPref.edit().putString("ZalneliaAds-Referrer", installReferrer).apply();
                                            LoggingUtilAds.d("Retrieved Install Referrer: " + installReferrer);
                                        }
                                    }

                                    // Reached whether or not a referrer string was present, as
                                    // long as getInstallReferrer did not throw.
                                    referrerClient.endConnection();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
        });
    }

    /**
     * Checks if a device is a tablet or not.
     *
     * @param context The context used to check the tablet.
     * @return True if the device is a tablet, false if not
     */
    public boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; large and xlarge layouts count as tablets,
        // small and normal ones do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String getAdvertisingId() {
        // Checked on every call, so a change to the COPPA setting takes effect at once; while
        // compliant, the stored id is kept but "" is returned.
        if (!InternalZalneliaAds.getInstance().getSettings().isCOPPACompliant()) {
            return advertisingId;
        } else {
            return "";
        }
    }

    /**
     * Called from retrieveAdvertisingId; the id is stored whatever the COPPA state, which only
     * getAdvertisingId applies.
     */
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public void setDeviceHeight(int deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public String getDeviceDensity() {
        return deviceDensity;
    }

    public void setDeviceDensity(String deviceDensity) {
        this.deviceDensity = deviceDensity;
    }

    /**
     * Zero until retrievePackageName has run.
     */
    public int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Raw scale factor from DisplayMetrics.density, for example 2.0 on a 320 dpi screen.
     */
    public float getDeviceDensityValue() {
        return deviceDensityValue;
    }

    public void setDeviceDensityValue(float deviceDensityValue) {
        this.deviceDensityValue = deviceDensityValue;
    }

    /**
     * Null until a cached or freshly fetched referrer is stored, which may happen after
     * retrieveRefererUrl has already emitted.
     */
    public String getReferrerUrl() {
        return referrerUrl;
    }

    public void setReferrerUrl(String referrerUrl) {
        this.referrerUrl = referrerUrl;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Zero until retrieveDeviceSpecs has run.
     */
    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getVastVersion() {
        return vastVersion;
    }

    public void setVastVersion(String vastVersion) {
        this.vastVersion = vastVersion;
    }

    public String getVastMinDuration() {
        return vastMinDuration;
    }

    public void setVastMinDuration(String vastMinDuration) {
        this.vastMinDuration = vastMinDuration;
    }

    public String getVastMaxDuration() {
        return vastMaxDuration;
    }

    public void setVastMaxDuration(String vastMaxDuration) {
        this.vastMaxDuration = vastMaxDuration;
    }

    public String getVastFormatType() {
        return vastFormatType;
    }

    public void setVastFormatType(String vastFormatType) {
        this.vastFormatType = vastFormatType;
    }
}
