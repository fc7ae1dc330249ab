// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// A line GoogleMap.addPolyline made; remove() takes it off the map's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final String id;
    private final Collection<Polyline> owner;
    private final List<LatLng> points;
    private final int color;
    private final boolean geodesic;

    /** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
    public Polyline(String id, PolylineOptions options, Collection<Polyline> owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.geodesic = options.isGeodesic();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void remove() {
        owner.remove(this);
    }
}
