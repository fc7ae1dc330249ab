/*
 * Tracks the rider's service region and the drivers near the map for the selected ride tier.
 * updateLocation fetches the region when none is known or when the map has moved at least 10 km
 * from the region's location, and region listeners hear only when a region appears, changes name
 * or goes away. Adding the first nearby-drivers listener starts a DriversNearbyThread poller and
 * removing the last one stops it; location and tier changes are forwarded to the running poller.
 * Poll results for the selected tier are cached by tier code and broadcast, and setTier
 * rebroadcasts the cached list for the new tier at once.
 */
package com.ralsalio.android.rider.region;

import android.location.Location;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.ralsalio.android.common.api.DivvyException;
import com.ralsalio.android.common.model.Region;
import com.ralsalio.android.common.model.RideTier;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.NearbyDriverPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RegionManagerImpl
 * === === === === ==
 * Manages the region lifecycle
 */
public class RegionManagerImpl implements RegionManager {

    private static final String TAG = RegionManagerImpl.class.getSimpleName();

    /**
     * Written by findRegion's continuation on the UI thread, both for successes and for the
     * region-not-available case.
     */
    Region region;
    /**
     * Selected tier; it goes out with every broadcast and filters poll results in the poller
     * callback.
     */
    RideTier tier;

    private LatLng location;
    private float zoom;
    private List<RegionListener> regionListeners = new ArrayList<>();

    private List<NearbyDriversListener> nearbyDriversListeners = new ArrayList<>();
    private DriversNearbyThread driversThread;
    /**
     * Keyed by tier code, holding the last poll result received while that tier was selected;
     * entries stay after a tier change, so switching back reuses the last list until the next
     * poll.
     */
    HashMap<String, NearbyDriverPosition[]> driversByTier = new HashMap<>();

    public RegionManagerImpl() {
    }

    @Override
    public Region getRegion() {
        return region;
    }

    /**
     * Returns an empty array rather than null when nothing is cached, so listeners always receive
     * an array.
     */
    public NearbyDriverPosition[] getCachedDrivers(RideTier tier) {
        NearbyDriverPosition[] cachedPositions = driversByTier.get(tier.getCode());
        if (cachedPositions != null) {
            return cachedPositions;
        }
        return new NearbyDriverPosition[0];
    }

    @Override
    public void updateLocation(LatLng location, float zoom) {
        this.location = location;
        this.zoom = zoom;

        if (driversThread != null) {
            driversThread.setLocation(this.location);
        }

        if (region != null && region.getLocation() != null) {
            float[] distance = new float[1];
            LatLng regionLocation = region.getLocation();
            Location.distanceBetween(regionLocation.latitude, regionLocation.longitude,
                    this.location.latitude, this.location.longitude, distance);
            // distanceBetween writes metres into distance[0], and 10 * 1000 is 10 km; a region
            // location 12,400 m away triggers a refetch, while one 3,000 m away keeps the current
            // region.
            if (distance[0] >= 10 * 1000) {
                fetchRegion(this.location);
            }
        } else {
            // With no region or no region location, every call fetches, so each update while
            // outside any region queries the server again.
            fetchRegion(this.location);
        }

    }

    @Override
    public void setTier(RideTier tier) {
        this.tier = tier;

        if (driversThread != null) {
            driversThread.setTier(tier);
        }

        // If we have drivers that we can use for notify (cached drivers), let's notify for the new tier
        notifyNearbyDrivers(getCachedDrivers(tier));
    }

    @Override
    public Task<Region> findRegion(LatLng location) {
        // Wraps the server lookup so the result lands in the region field on the UI thread. A
        // REGION_NOT_AVAILABLE fault becomes a successful null region, while other errors pass
        // through as faults.
        return RalsaLioApiClient.getCurrentRegion(location)
            .continueWithTask(new Continuation<Region, Task<Region>>() {
                @Override
                public Task<Region> then(Task<Region> task) throws Exception {
                    Task<Region> result;

                    if (task.isFaulted()) {
                        // Some error occurred
                        Exception error = task.getError();
                        if (error instanceof DivvyException) {
                            // Check to see if this was the region 205 error (right now location is too far from closest region)
                            DivvyException divvyException = (DivvyException) error;
                            if (divvyException.getCode() == DivvyException.REGION_NOT_AVAILABLE) {
                                // Clearing region makes the next updateLocation fetch again
                                // instead of measuring the distance.
                                region = null;
                                result = Task.forResult((Region) null);
                            } else {
                                result = Task.forError(error);
                            }
                        } else {
                            result = Task.forError(error);
                        }
                    } else if (task.isCompleted()) {
                        region = task.getResult();
                        result = Task.forResult(region);
                    } else {
                        result = Task.cancelled();
                    }
                    return result;
                }
            }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void addRegionListener(RegionListener listener) {
        // Duplicate registrations are ignored, so a listener is notified once per change.
        if (!regionListeners.contains(listener)) {
            regionListeners.add(listener);
        }
    }

    @Override
    public void removeRegionListener(RegionListener listener) {
        if (regionListeners.contains(listener)) {
            regionListeners.remove(listener);
        }
    }

    @Override
    public void addNearbyDriversListener(NearbyDriversListener driversListener) {
        if (!nearbyDriversListeners.contains(driversListener)) {
            nearbyDriversListeners.add(driversListener);

            // Only the first listener starts the poller, seeded with the current location and
            // tier; later listeners share it.
            if (!nearbyDriversListeners.isEmpty() && driversThread == null) {
                startDriversThread();
            }
        }
    }

    @Override
    public void removeNearbyDriversListener(NearbyDriversListener driversListener) {
        if (nearbyDriversListeners.contains(driversListener)) {
            nearbyDriversListeners.remove(driversListener);

            // The reference is dropped after stopping, so a later add builds a new thread, since a
            // Thread cannot be started twice.
            if (nearbyDriversListeners.isEmpty() && driversThread != null) {
                stopDriversThread();
            }
        }
    }

    private void notifyRegionListeners(Region region) {
        for (RegionListener listener : regionListeners) {
            listener.onRegionChanged(region);
        }
    }

    /**
     * Sends the manager's current tier, not the tier the positions were fetched for; the poller
     * callback keeps the two in step by filtering.
     */
    private void notifyNearbyDrivers(NearbyDriverPosition[] positions) {
        for (NearbyDriversListener listener : nearbyDriversListeners) {
            listener.onNearbyDriversChanged(positions, tier);
        }
    }

    /**
     * The poller's Handler binds to the calling thread's looper, so this callback runs on the
     * thread that added the first listener.
     */
    private void startDriversThread() {
        if (driversThread != null) {
            throw new RuntimeException("DriversNearbyThread already started.");
        }

        driversThread = new DriversNearbyThread(new NearbyDriversListener() {
            @Override
            public void onNearbyDriversChanged(NearbyDriverPosition[] nearbyDrivers, RideTier eventTier) {
                // Drops results for a tier that is no longer selected, which can happen when
                // setTier runs after the poll result was posted.
                if (TextUtils.equals(tier.getCode(), eventTier.getCode())) {
                    // If this is the selected tier, cache the drivers and send out notifications to listeners
                    driversByTier.put(eventTier.getCode(), nearbyDrivers);

                    notifyNearbyDrivers(nearbyDrivers);
                }

            }
        }, location, tier);
        driversThread.start();
    }

    private void stopDriversThread() {
        if (driversThread == null) {
            throw new RuntimeException("DriversNearbyThread already stopped.");
        }

        // interrupt clears the poller's loop flag and wakes its sleep; the thread ends on its own
        // after any request in flight.
        driversThread.interrupt();
        driversThread = null;
    }

    private void fetchRegion(LatLng location) {
        // Captured before the lookup because findRegion's continuation overwrites the region field
        // before this continuation runs.
        final Region previousRegion = region;

        // onSuccessTask skips faulted and cancelled lookups, so errors produce no notification and
        // leave previous listeners' state as is.
        findRegion(location).onSuccessTask(new Continuation<Region, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Region> task) throws Exception {
                Region region = task.getResult();

                if (region != null) {
                    // A fresh region with the same name as the previous one, such as after a
                    // refetch on a 10 km move, sends nothing.
                    if (previousRegion == null || !TextUtils.equals(previousRegion.getRegionName(), region.getRegionName())) {
                        // Send the region out to the listeners when there was none before or its name changed
                        notifyRegionListeners(region);
                    }
                } else {
                    // If the region came back to null, but previous was not, send a null region out
                    if (previousRegion != null) {
                        notifyRegionListeners(null);
                    }
                }

                return task.makeVoid();
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
