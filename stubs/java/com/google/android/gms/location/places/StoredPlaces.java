// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// GeoDataApi over the places data file "places.json" at the class-path root (stubs/resources):
// {"about": ..., "places": [{"placeId", "name", "address", "lat", "lng"}, ...]}. A prediction matches when its name
// or address contains the query (case-insensitive); with bounds, places inside them come first,
// then the nearest to their centre. At most 5 predictions, as the real service gives.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class StoredPlaces implements GeoDataApi {

    private static final String DATA_FILE = "places.json";
    private static final int MAX_PREDICTIONS = 5;

    private List<StoredPlace> places;

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  final LatLngBounds bounds,
                                                                                  AutocompleteFilter filter) {
        List<StoredPlace> matches = new ArrayList<>();
        // The filter argument is never read and no request leaves the device; the real service
        // applies the filter and gets its predictions from Google's servers.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (!needle.isEmpty()) {
            for (StoredPlace place : places()) {
                if (place.name.toLowerCase(Locale.ROOT).contains(needle)
                        || place.address.toLowerCase(Locale.ROOT).contains(needle)) {
                    matches.add(place);
                }
            }
        }
        if (bounds != null) {
            final LatLng center = bounds.getCenter();
            Collections.sort(matches, new Comparator<StoredPlace>() {
                @Override
                public int compare(StoredPlace a, StoredPlace b) {
                    boolean aInside = bounds.contains(a.getLatLng());
                    boolean bInside = bounds.contains(b.getLatLng());
                    if (aInside != bInside) {
                        return aInside ? -1 : 1;
                    }
                    return Double.compare(distance(center, a.getLatLng()), distance(center, b.getLatLng()));
                }
            });
        }
        if (matches.size() > MAX_PREDICTIONS) {
            matches = matches.subList(0, MAX_PREDICTIONS);
        }
        // The status is always success, even when nothing matched; a real call can come back with
        // a failed status.
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0), matches));
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<StoredPlace> found = new ArrayList<>();
        for (String id : placeIds) {
            for (StoredPlace place : places()) {
                if (place.placeId.equals(id)) {
                    found.add(place);
                    break;
                }
            }
        }
        return new PendingResult<>(new PlaceBuffer(new Status(0), found));
    }

    /** Distance in degrees, longitude shrunk by the cosine of the latitude. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = a.latitude - b.latitude;
        double dLng = (a.longitude - b.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
        return Math.sqrt(dLat * dLat + dLng * dLng);
    }

    private synchronized List<StoredPlace> places() {
        if (places == null) {
            InputStream in = StoredPlaces.class.getClassLoader().getResourceAsStream(DATA_FILE);
            if (in == null) {
                throw new IllegalStateException(DATA_FILE + " is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, "UTF-8")) {
                places = Arrays.asList(new Gson().fromJson(reader, DataFile.class).places);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
        }
        return places;
    }

    /** The data file. */
    static final class DataFile {
        StoredPlace[] places;
    }

    /** One entry of the data file; it is both the place and its prediction. */
    static final class StoredPlace implements Place, AutocompletePrediction {
        String placeId;
        String name;
        String address;
        double lat;
        double lng;

        @Override
        public String getId() {
            return placeId;
        }

        @Override
        public String getPlaceId() {
            return placeId;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public String getDescription() {
            return name + ", " + address;
        }

        @Override
        public LatLng getLatLng() {
            return new LatLng(lat, lng);
        }
    }
}
