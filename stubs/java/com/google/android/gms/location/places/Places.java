// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// The Places GeoDataApi answers from a small data file on the class path (places.json).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new StoredPlaces();

    private Places() {
    }
}
