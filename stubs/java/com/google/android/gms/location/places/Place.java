// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
