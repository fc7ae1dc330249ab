// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// A marker GoogleMap.addMarker made; remove() takes it off the map's marker list.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final String id;
    private final Collection<Marker> owner;
    private LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(String id, MarkerOptions options, Collection<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
    }

    /** Stand-in accessor (not in the real API): the icon the marker was given. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + "}";
    }
}
