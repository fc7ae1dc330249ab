package com.ralsalio.android.common.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * A service region: its name, its centre and the ride tiers offered in it. Read from the API
 * only, never parceled.
 */
public class Region {

    /**
     * Gson maps the JSON key "_id" onto this field.
     */
    @SerializedName("_id")
    private String id;

    private String regionName;
    /**
     * The region's centre; the region manager asks for a new region once the rider is 10 km
     * away from it.
     */
    private LatLng location;
    private List<RideTier> availableTier;

    public Region() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegionName() {
        return regionName;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * A region sent without tiers reads as an empty list, never null.
     */
    public List<RideTier> getAvailableTier() {
        return availableTier != null ? availableTier : Collections.<RideTier>emptyList();
    }
}
