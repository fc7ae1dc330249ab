// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// Holds the image a marker was given: a Bitmap or a drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in accessor (not in the real API): the Bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in accessor (not in the real API): the id given to fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }
}
