/*
 * Classifies the device's current network as a short speed label ("wifi", "3g", "4g", "edge" or
 * "none"), reports the carrier name, and tells whether any network is up. retrieveConnectionSpeed
 * first asks getConnectionType, which reads the active NetworkInfo through getNetworkInfo and maps
 * it to a private code. Only the mobile code leads on to a TelephonyManager lookup of the radio
 * type. The class keeps no state, so each call reads the system services again, and failures are
 * caught and turned into "none", NO_CONNECTION or false.
 */
package com.zalnelia.sdk.ads.utils.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Util to retrieve certain connectivity information from the device.
 */
public class ConnectivityInfo {

    /**
     * Labels returned by retrieveConnectionSpeed; "none" also covers every case that the checks
     * below do not match.
     */
    private static final String CONN_TYPE_3G = "3g";
    private static final String CONN_TYPE_WIRELESS = "wifi";
    private static final String CONN_TYPE_NONE = "none";
    private static final String CONN_TYPE_4G = "4g";
    private static final String CONN_TYPE_EDGE = "edge";
    /**
     * Private codes returned by getConnectionType; they are compared only inside this class and
     * are not the ConnectivityManager type values.
     */
    private static final int NO_CONNECTION = 100;
    private static final int TYPE_MOBILE = 101;
    private static final int TYPE_WIFI = 102;

    /**
     * Get the current connection speed type.
     */
    public String retrieveConnectionSpeed(Context context) {
        int connectionType = getConnectionType(context);

        if (connectionType == TYPE_WIFI) {
            return CONN_TYPE_WIRELESS;
        } else if (connectionType == TYPE_MOBILE) {
            try {
                // If the telephony service is unavailable, the lookup yields null and
                // getNetworkType throws; the catch below turns that into "none".
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

                switch (telephonyManager.getNetworkType()) {
                    //"2G" networks
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return CONN_TYPE_EDGE;
                    //"3G" networks
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return CONN_TYPE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return CONN_TYPE_4G;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return CONN_TYPE_NONE;
    }

    /**
     * Get the current connection type.
     */
    private int getConnectionType(Context context) {
        try {
            final NetworkInfo activeNetwork = getNetworkInfo(context);
            // Requires a connected network, so a network that is only connecting gives
            // NO_CONNECTION here, while isInternetAvailable counts it as available.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // Only mobile and Wi-Fi types are mapped; any other connected type, such as
                // Ethernet, leaves the switch and ends as NO_CONNECTION.
                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        return TYPE_MOBILE;
                    case ConnectivityManager.TYPE_WIFI:
                        return TYPE_WIFI;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NO_CONNECTION;
    }

    /**
     * Get the network info.
     */
    private NetworkInfo getNetworkInfo(Context context) {
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMgr != null) {
                // May return null when no network is active; getConnectionType checks for that
                // before reading it.
                return connMgr.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get current carrier.
     */
    public String retrieveCarrier(final Context context) {
        try {
            final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null or empty operator name and any exception, such as a missing telephony
            // service, all yield "none".
            return manager.getNetworkOperatorName() != null && !manager.getNetworkOperatorName().isEmpty()
                    ? manager.getNetworkOperatorName() : "none";
        } catch (Exception e) {
            e.printStackTrace();
            return "none";
        }
    }

    /**
     * Check if the device has an active network that is connected or connecting.
     * @param context The context of where the internet connection is retrieved.
     * @return True if an active network is connected or connecting, false otherwise.
     */
    public boolean isInternetAvailable(Context context) {
        // Stays false unless an active network reports connected or connecting.
        boolean internetAvailable = false;

        // Only NullPointerException is caught here; any other exception from the service calls
        // reaches the caller.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = null;

            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                internetAvailable = true;
            }
        } catch (NullPointerException e) {
            // Treated as no available connection
        }

        return internetAvailable;
    }
}
