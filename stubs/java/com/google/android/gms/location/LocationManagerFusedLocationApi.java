// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// FusedLocationProviderApi over android.location.LocationManager: the last location is the newest
// last known fix of all providers; updates come from every provider but passive, on the main looper,
// through an android.location.LocationListener bridge per gms LocationListener. As with the real API, the
// client must be connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

final class LocationManagerFusedLocationApi implements FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> bridges = new HashMap<>();

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        LocationManager manager = locationManager(client);
        removeBridge(manager, listener);
        android.location.LocationListener bridge = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        bridges.put(listener, bridge);
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            // The request's priority is never read, and each non-passive provider is registered
            // separately with the interval as minTime, so one listener can get separate fixes from
            // several providers; the real fused provider honours the priority and merges its
            // sources into one stream.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, bridge, Looper.getMainLooper());
        }
        return new PendingResult<>(new Status(0));
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        removeBridge(locationManager(client), listener);
        return new PendingResult<>(new Status(0));
    }

    private void removeBridge(LocationManager manager, LocationListener listener) {
        android.location.LocationListener bridge = bridges.remove(listener);
        if (bridge != null) {
            manager.removeUpdates(bridge);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
