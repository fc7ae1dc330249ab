// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// The fused location provider answers from Android's LocationManager (on Robolectric its shadow
// lets a run set the last known location and feed updates).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedLocationApi();

    private LocationServices() {
    }
}
