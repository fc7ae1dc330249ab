/*
 * Plain holder for the first route's encoded polyline and its bounds.
 */
package com.ralsalio.android.common.api;

import com.google.android.gms.maps.model.LatLngBounds;

public class DirectionsResponse {
    public String mEncodedPath;
    public LatLngBounds mBounds;
}
