// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
