package com.ralsalio.android.rider.api.ralsalio;

import com.google.android.gms.maps.model.LatLng;

/**
 * One driver near the rider, an element of the nearby-drivers array: {"location": [lat, lng]}.
 */
public class NearbyDriverPosition {

    private LatLng location;

    public NearbyDriverPosition() {
    }

    public LatLng getLocation() {
        return location;
    }
}
