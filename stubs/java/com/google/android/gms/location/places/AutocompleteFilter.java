// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// Accepted by getAutocompletePredictions and ignored (the app passes null).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
