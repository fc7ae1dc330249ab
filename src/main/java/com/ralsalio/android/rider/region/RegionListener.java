/*
 * Callback that receives the current region, or null when there is none.
 */
package com.ralsalio.android.rider.region;

import android.support.annotation.Nullable;

import com.ralsalio.android.common.model.Region;

public interface RegionListener {
    void onRegionChanged(@Nullable Region region);
}
