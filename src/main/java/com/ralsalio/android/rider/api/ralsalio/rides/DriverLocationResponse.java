package com.ralsalio.android.rider.api.ralsalio.rides;

import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.google.android.gms.maps.model.LatLng;

/**
 * The assigned driver's last position: {"location": [lat, lng]}; null while there is no fix.
 */
public class DriverLocationResponse extends DivvyDefaultResponse {

    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
