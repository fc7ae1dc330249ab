/*
 * Callback that receives a batch of nearby driver positions for a given ride tier.
 */
package com.ralsalio.android.rider.region;

import com.ralsalio.android.common.model.RideTier;
import com.ralsalio.android.rider.api.ralsalio.NearbyDriverPosition;

public interface NearbyDriversListener {
    void onNearbyDriversChanged(NearbyDriverPosition[] nearbyDrivers, RideTier tier);
}
