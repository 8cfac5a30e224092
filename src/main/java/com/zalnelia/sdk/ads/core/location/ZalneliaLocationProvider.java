/*
 * Holds the device's latest known location, fetched through the Google Play services fused
 * location client, for later reads through getUserLocation. loadLastKnownLocation asks once for
 * the cached last fix. startLocationUpdates requests fresh updates on the calling thread's looper,
 * and the callback keeps the first non-null fix and then unregisters itself. Both paths do nothing
 * unless Play services reports SUCCESS and coarse or fine location permission is granted. Results
 * arrive asynchronously, so getUserLocation can return null or an older fix right after either
 * call.
 */
package com.zalnelia.sdk.ads.core.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.zalnelia.sdk.ads.utils.ZalneliaPermissionUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

public class ZalneliaLocationProvider {

    private ZalneliaPermissionUtil zalneliaPermissionUtil;
    private GoogleApiAvailability googleApiAvailability;

    /**
     * Milliseconds, passed as the request's expiration duration, so updates end after 10 seconds
     * even if no fix arrived.
     */
    private final int LOCATION_UPDATE_TIMEOUT = 10000;

    private FusedLocationProviderClient fusedLocationClient;

    private Context context;

    /**
     * Written by both the last-location listener and the update callback; stays null until some
     * non-null fix arrives.
     */
    private Location userCurrentLocation;

    public ZalneliaLocationProvider(
            FusedLocationProviderClient fusedLocationClient,
            ZalneliaPermissionUtil zalneliaPermissionUtil,
            GoogleApiAvailability googleApiAvailability, Context context) {
        this.fusedLocationClient = fusedLocationClient;
        this.zalneliaPermissionUtil = zalneliaPermissionUtil;
        this.googleApiAvailability = googleApiAvailability;
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public void loadLastKnownLocation() {
        // The permission check goes through the util rather than a direct check, which is why the
        // MissingPermission lint warning is suppressed.
        if (canAccessLocationService()) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        // When no cached fix exists, the result is null and an earlier stored
                        // location is kept.
                        if (location != null) {
                            userCurrentLocation = location;
                        }
                    });
        }
    }

    /**
     * Kept in a field so that the same instance passed to requestLocationUpdates can be passed to
     * removeLocationUpdates.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }

            Location location = locationResult.getLastLocation();
            if (location != null) {
                userCurrentLocation = location;
                // Unregistering after the first usable fix makes this a single-shot refresh rather
                // than continuous tracking.
                stopLocationUpdates();
            }
        }
    };

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        if (canAccessLocationService()) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(5000L);
            // Fastest interval equals the interval, so updates are not delivered more often than
            // every 5 seconds.
            locationRequest.setFastestInterval(5000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setExpirationDuration(LOCATION_UPDATE_TIMEOUT);
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    Looper.myLooper());
        }
    }

    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    private boolean hasLocationPermission() {
        // Either permission is enough; coarse alone passes.
        return zalneliaPermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                || zalneliaPermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public Location getUserLocation() {
        return userCurrentLocation;
    }

    private boolean canAccessLocationService() {
        // Any status other than SUCCESS, such as missing or outdated Play services, blocks both
        // location paths.
        boolean isGooglePlayServiceReady = googleApiAvailability.isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
        return isGooglePlayServiceReady && hasLocationPermission();
    }
}
