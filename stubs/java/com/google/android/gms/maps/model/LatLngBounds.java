// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// A latitude/longitude rectangle; a west edge east of the east edge crosses the 180th meridian.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest == null || northeast == null) {
            throw new NullPointerException("null southwest or northeast");
        }
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double west = southwest.longitude;
        double east = northeast.longitude;
        double lng = point.longitude;
        if (!containsLongitude(west, east, lng)) {
            if (westwardGrowth(west, lng) < eastwardGrowth(east, lng)) {
                west = lng;
            } else {
                east = lng;
            }
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double west = southwest.longitude;
        double east = northeast.longitude;
        double lng = west <= east ? (west + east) / 2.0 : (west + east + 360.0) / 2.0;
        return new LatLng(lat, lng);
    }

    static boolean containsLongitude(double west, double east, double lng) {
        return west <= east ? (west <= lng && lng <= east) : (west <= lng || lng <= east);
    }

    static double westwardGrowth(double west, double lng) {
        return ((west - lng) % 360.0 + 360.0) % 360.0;
    }

    static double eastwardGrowth(double east, double lng) {
        return ((lng - east) % 360.0 + 360.0) % 360.0;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLongitude(west, east, lng)) {
                if (westwardGrowth(west, lng) < eastwardGrowth(east, lng)) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds other = (LatLngBounds) o;
        return southwest.equals(other.southwest) && northeast.equals(other.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two raw LatLng parcels, southwest then northeast, not the safe-parcel layout that Google
     * Play services writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        southwest.writeToParcel(dest, flags);
        northeast.writeToParcel(dest, flags);
    }

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel source) {
            LatLng southwest = LatLng.CREATOR.createFromParcel(source);
            LatLng northeast = LatLng.CREATOR.createFromParcel(source);
            return new LatLngBounds(southwest, northeast);
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };
}
