// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// Names an API a GoogleApiClient is built with (LocationServices.API, Places.GEO_DATA_API).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
