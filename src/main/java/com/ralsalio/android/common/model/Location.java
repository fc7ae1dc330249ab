package com.ralsalio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place the rider picks: pickup, destination or bookmark. Not android.location.Location.
 * JSON: {"placeId": .., "latLng": [lat, lng], "address": ..}.
 * A reverse-geocoded point has a position and an address but no place id. A place search row
 * has a place id and an address (the prediction's text) but no position until it is looked up.
 */
public class Location implements Parcelable {

    private String placeId;
    private LatLng latLng;
    /**
     * The full address, e.g. "1 Market St, San Francisco, CA 94105, USA".
     */
    private String address;

    /**
     * An empty location, with no position; bookmark lists hide it.
     */
    public Location() {
    }

    public Location(String placeId, LatLng latLng, String address) {
        this.placeId = placeId;
        this.latLng = latLng;
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The address up to its first comma, e.g. "1 Market St"; the whole address when it has no
     * comma; null without an address.
     */
    public String getDisplayName() {
        if (address == null) {
            return null;
        }
        int comma = address.indexOf(',');
        return comma < 0 ? address.trim() : address.substring(0, comma).trim();
    }

    /**
     * The address after its first comma, e.g. "San Francisco, CA 94105, USA"; null when there is
     * nothing after a comma.
     */
    public String getDetail() {
        if (address == null) {
            return null;
        }
        int comma = address.indexOf(',');
        if (comma < 0) {
            return null;
        }
        String detail = address.substring(comma + 1).trim();
        return detail.isEmpty() ? null : detail;
    }

    /**
     * Equal when place id, position and address are all equal, so a list can remove a copy that
     * came back through the API or a parcel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Location)) {
            return false;
        }
        Location other = (Location) o;
        return TextUtils.equals(placeId, other.placeId)
                && (latLng == null ? other.latLng == null : latLng.equals(other.latLng))
                && TextUtils.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        int result = placeId != null ? placeId.hashCode() : 0;
        result = 31 * result + (latLng != null ? latLng.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Write order must match the read order in Location(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.placeId);
        // A null position is written as a null marker and read back as null.
        dest.writeParcelable(this.latLng, flags);
        dest.writeString(this.address);
    }

    protected Location(Parcel in) {
        this.placeId = in.readString();
        this.latLng = in.readParcelable(LatLng.class.getClassLoader());
        this.address = in.readString();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
