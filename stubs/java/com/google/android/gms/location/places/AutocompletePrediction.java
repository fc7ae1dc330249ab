// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
package com.google.android.gms.location.places;

public interface AutocompletePrediction {

    String getPlaceId();

    String getDescription();
}
