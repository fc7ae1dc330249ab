/*
 * Contract for following the rider's region and the drivers near the map position. Callers feed in
 * location, zoom and ride tier, can look up a region for any point, and register listeners for
 * region and nearby-driver changes.
 */
package com.ralsalio.android.rider.region;

import bolts.Task;

import com.ralsalio.android.common.model.Region;
import com.ralsalio.android.common.model.RideTier;
import com.google.android.gms.maps.model.LatLng;

public interface RegionManager {
    Region getRegion();
    void updateLocation(LatLng location, float zoom);
    void setTier(RideTier tier);
    Task<Region> findRegion(LatLng location);

    void addRegionListener(RegionListener listener);
    void removeRegionListener(RegionListener listener);

    void addNearbyDriversListener(NearbyDriversListener listener);
    void removeNearbyDriversListener(NearbyDriversListener listener);
}
