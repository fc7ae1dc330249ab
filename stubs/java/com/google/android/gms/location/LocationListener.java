// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
