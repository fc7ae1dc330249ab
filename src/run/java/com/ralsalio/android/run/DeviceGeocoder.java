package com.ralsalio.android.run;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric shadow of Android's Geocoder whose answer a test sets once for every Geocoder the app creates
 * (Robolectric's own ShadowGeocoder keeps the answer per instance, out of reach of GeoServices).
 * Register it with {@code @Config(shadows = DeviceGeocoder.class)}; {@link AppDriver}'s constructor clears it.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> answer = new ArrayList<>();
    /** Set by the start runner: with no answer set, a reverse geocode names the position itself. */
    static boolean namesPositions;

    /** Every reverse geocode answers these addresses (none: no address found). */
    public static void answer(Address... addresses) {
        answer.clear();
        answer.addAll(Arrays.asList(addresses));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (answer.isEmpty() && namesPositions) {
            Address address = new Address(java.util.Locale.getDefault());
            address.setAddressLine(0, String.format(java.util.Locale.US, "%.5f %.5f", latitude, longitude));
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return new ArrayList<>(Arrays.asList(address));
        }
        return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
    }
}
