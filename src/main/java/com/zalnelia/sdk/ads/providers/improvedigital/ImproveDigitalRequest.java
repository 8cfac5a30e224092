/*
 * Builds the GET URL for one ad request from a placement id, an optional banner size and three
 * device and connectivity helpers. Construction only stores these, and getUrl reads them together
 * with the context, adType and requestType fields inherited from BaseRequest and the global
 * consent setting. A STATIC request goes to the non-video endpoint with banner dimensions. A VAST
 * request goes to the video endpoint with the screen size in dp and extra video parameters. An
 * empty string means no URL was built.
 */
package com.zalnelia.sdk.ads.providers.improvedigital;

import android.content.Context;
import android.net.Uri;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.core.request.BaseRequest;
import com.zalnelia.sdk.ads.core.request.RequestListener;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.utils.connectivity.ConnectivityInfo;
import com.zalnelia.sdk.ads.utils.device.DensityUtil;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;

public class ImproveDigitalRequest extends BaseRequest {

    /**
     * Non-video endpoint used for STATIC requests; it is the only endpoint constant visible
     * outside the class.
     */
    public static final String BASE_URL_NON_VAST = "https://ad.360yield.com/adm";
    private static final String BASE_URL_VAST = "https://ad.360yield.com/advast";
    /**
     * Query parameter keys; unless grouped under a later heading, the same key is sent by both
     * STATIC and VAST requests.
     */
    private static final String PLACEMENT = "p";
    private static final String WIDTH = "w";
    private static final String HEIGHT = "h";
    private static final String IFA = "ifa";
    private static final String BUNDLE = "bundle";
    private static final String CARRIER = "carrier";
    private static final String CONN_SPEED = "conn_speed";
    private static final String LMT = "lmt";
    private static final String DEVICEW = "devicew";
    private static final String DEVICEH = "deviceh";
    private static final String DENSITY = "density";
    private static final String DENSITYVALUE = "densityvalue";
    private static final String OS = "os";
    private static final String OSV = "osv";
    private static final String MAKE = "make";
    private static final String MODEL = "model";
    private static final String DEVICETYPE = "devicetype";
    private static final String GDPR = "gdpr";

    // VAST specific parameters
    private static final String MINDURATION = "minduration";
    private static final String MAXDURATION = "maxduration";
    private static final String PLAYER_WIDTH = "player_width";
    private static final String PLAYER_HEIGHT = "player_height";
    private static final String REFERRER = "referrer";
    private static final String VAST_VERSION = "vast_version";
    private static final String VIDEO_FORMAT_TYPE = "video_format_type";

    // is format specific parameter
    private static final String IS_REWARDED = "is_rewarded";

    /**
     * A null or empty value makes getUrl return an empty string instead of a URL.
     */
    private String placementId;
    /**
     * May be null; only STATIC requests read it, and they fall back to a width and height of 1.
     */
    private BannerAdSize bannerAdSize;
    /**
     * Used only by VAST requests to convert the screen's pixel size to dp for the w and h
     * parameters.
     */
    private DensityUtil densityUtil;
    private DeviceInfo deviceInfo;
    private ConnectivityInfo connectivityInfo;

    /**
     * Pulls the density, device and connectivity helpers from SDKDependencyProvider and delegates
     * to the full constructor, so both paths store the same state.
     */
    public ImproveDigitalRequest(Context context,
                                 String placementId,
                                 AdType adType,
                                 RequestType requestType,
                                 RequestListener requestListener,
                                 BannerAdSize bannerAdSize) {
        this(context,
                placementId,
                adType,
                requestType,
                requestListener,
                bannerAdSize,
                SDKDependencyProvider.getDensityUtil(),
                SDKDependencyProvider.getDeviceInfo(),
                SDKDependencyProvider.getConnectivityInfo());
    }

    /**
     * Lets a caller supply the three helpers directly; the super call tags the request with the
     * IMPROVE_DIGITAL provider.
     */
    public ImproveDigitalRequest(Context context,
                                 String placementId,
                                 AdType adType,
                                 RequestType requestType,
                                 RequestListener requestListener,
                                 BannerAdSize bannerAdSize,
                                 DensityUtil densityUtil,
                                 DeviceInfo deviceInfo,
                                 ConnectivityInfo connectivityInfo) {
        super(context, adType, requestType, requestListener, AdProvider.IMPROVE_DIGITAL);
        this.placementId = placementId;
        this.bannerAdSize = bannerAdSize;
        this.densityUtil = densityUtil;
        this.deviceInfo = deviceInfo;
        this.connectivityInfo = connectivityInfo;
    }

    /**
     * Chooses the endpoint and parameter set from requestType and builds the query with
     * Uri.Builder, which percent-encodes each value. Helper values are read at call time, so two
     * calls can give different URLs if device state or consent changes in between.
     */
    @Override
    public String getUrl() {
        // Checked before anything else, so no helper or setting is read when the placement is
        // missing.
        if (placementId == null || placementId.isEmpty()) {
            return "";
        }

        String requestUrl = "";
        // The switch has only STATIC and VAST branches; any other request type leaves requestUrl
        // empty and that empty string is returned.
        switch (requestType) {
            case STATIC:
                // Banner size is measured against the context; with a null bannerAdSize the query
                // carries w=1 and h=1. The lmt and gdpr values both come from the consent setting
                // and are always opposite: with consent, lmt=0 and gdpr=1; without it, lmt=1 and
                // gdpr=0.
                requestUrl = Uri.parse(BASE_URL_NON_VAST)
                        .buildUpon()
                        .appendQueryParameter(PLACEMENT, placementId)
                        .appendQueryParameter(WIDTH, String.valueOf((bannerAdSize != null) ? bannerAdSize.getWidth(context) : 1))
                        .appendQueryParameter(HEIGHT, String.valueOf((bannerAdSize != null) ? bannerAdSize.getHeight(context) : 1))
                        .appendQueryParameter(IFA, deviceInfo.getAdvertisingId())
                        .appendQueryParameter(BUNDLE, deviceInfo.getPackageName())
                        .appendQueryParameter(CARRIER, connectivityInfo.retrieveCarrier(context))
                        .appendQueryParameter(CONN_SPEED, connectivityInfo.retrieveConnectionSpeed(context))
                        .appendQueryParameter(LMT, String.valueOf(InternalZalneliaAds.getInstance().getSettings().isWithUserConsent() ? 0 : 1))
                        .appendQueryParameter(DEVICEW, String.valueOf(deviceInfo.getDeviceWidth()))
                        .appendQueryParameter(DEVICEH, String.valueOf(deviceInfo.getDeviceHeight()))
                        .appendQueryParameter(DENSITY, deviceInfo.getDeviceDensity())
                        .appendQueryParameter(DENSITYVALUE, String.valueOf(deviceInfo.getDeviceDensityValue()))
                        .appendQueryParameter(OS, deviceInfo.getOs())
                        .appendQueryParameter(OSV, deviceInfo.getOsVersion())
                        .appendQueryParameter(MAKE, deviceInfo.getDeviceManufacturer())
                        .appendQueryParameter(MODEL, deviceInfo.getDeviceModel())
                        .appendQueryParameter(DEVICETYPE, String.valueOf(deviceInfo.getDeviceType()))
                        .appendQueryParameter(GDPR, String.valueOf(InternalZalneliaAds.getInstance().getSettings().isWithUserConsent() ? 1 : 0))
                        .build()
                        .toString();
                break;
            case VAST:
                // Here w and h are the screen size converted to dp, while devicew, deviceh,
                // player_width and player_height carry the raw pixel values from deviceInfo. The
                // video durations, referrer, VAST version and format type come from deviceInfo,
                // and is_rewarded is 1 only when adType is REWARDED_VIDEO, otherwise 0. The
                // consent-based lmt and gdpr values follow the same rule as the STATIC branch.
                requestUrl = Uri.parse(BASE_URL_VAST)
                        .buildUpon()
                        .appendQueryParameter(PLACEMENT, placementId)
                        .appendQueryParameter(WIDTH, String.valueOf(densityUtil.pxToDp(deviceInfo.getDeviceWidth())))
                        .appendQueryParameter(HEIGHT, String.valueOf(densityUtil.pxToDp(deviceInfo.getDeviceHeight())))
                        .appendQueryParameter(IFA, deviceInfo.getAdvertisingId())
                        .appendQueryParameter(BUNDLE, deviceInfo.getPackageName())
                        .appendQueryParameter(CARRIER, connectivityInfo.retrieveCarrier(context))
                        .appendQueryParameter(CONN_SPEED, connectivityInfo.retrieveConnectionSpeed(context))
                        .appendQueryParameter(LMT, String.valueOf(InternalZalneliaAds.getInstance().getSettings().isWithUserConsent() ? 0 : 1))
                        .appendQueryParameter(DEVICEW, String.valueOf(deviceInfo.getDeviceWidth()))
                        .appendQueryParameter(DEVICEH, String.valueOf(deviceInfo.getDeviceHeight()))
                        .appendQueryParameter(DENSITY, deviceInfo.getDeviceDensity())
                        .appendQueryParameter(DENSITYVALUE, String.valueOf(deviceInfo.getDeviceDensityValue()))

                        // vast specific parameters
                        .appendQueryParameter(MINDURATION, deviceInfo.getVastMinDuration())
                        .appendQueryParameter(MAXDURATION, deviceInfo.getVastMaxDuration())
                        .appendQueryParameter(PLAYER_WIDTH, String.valueOf(deviceInfo.getDeviceWidth()))
                        .appendQueryParameter(PLAYER_HEIGHT, String.valueOf(deviceInfo.getDeviceHeight()))
                        .appendQueryParameter(REFERRER, deviceInfo.getReferrerUrl())
                        .appendQueryParameter(VAST_VERSION, deviceInfo.getVastVersion())
                        .appendQueryParameter(VIDEO_FORMAT_TYPE, deviceInfo.getVastFormatType())

                        .appendQueryParameter(OS, deviceInfo.getOs())
                        .appendQueryParameter(OSV, deviceInfo.getOsVersion())
                        .appendQueryParameter(MAKE, deviceInfo.getDeviceManufacturer())
                        .appendQueryParameter(MODEL, deviceInfo.getDeviceModel())
                        .appendQueryParameter(DEVICETYPE, String.valueOf(deviceInfo.getDeviceType()))

                        .appendQueryParameter(GDPR, String.valueOf(InternalZalneliaAds.getInstance().getSettings().isWithUserConsent() ? 1 : 0))
                        .appendQueryParameter(IS_REWARDED, String.valueOf(adType == AdType.REWARDED_VIDEO ? 1 : 0))

                        .build()
                        .toString();
                break;
        }
        return requestUrl;
    }

    /**
     * Returns the placement exactly as given, including null or empty.
     */
    public String getPlacementId() {
        return placementId;
    }
}
