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

    /** Every reverse geocode answers these addresses (none: no address found). */
    public static void answer(Address... addresses) {
        answer.clear();
        answer.addAll(Arrays.asList(addresses));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
    }
}
