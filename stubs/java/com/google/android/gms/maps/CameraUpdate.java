// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// A camera move, worked out against the map's camera, view size and padding when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** Used for a view that has not been laid out yet (a real map would refuse bounds then). */
    private static final int UNMEASURED_SIZE = 256;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int boundsPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int boundsPadding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.boundsPadding = boundsPadding;
    }

    /** The camera after this update; a NaN zoom keeps the current one. */
    CameraPosition apply(CameraPosition current, int width, int height, int[] mapPadding) {
        if (bounds != null) {
            int w = (width > 0 ? width : UNMEASURED_SIZE) - mapPadding[0] - mapPadding[2] - 2 * boundsPadding;
            int h = (height > 0 ? height : UNMEASURED_SIZE) - mapPadding[1] - mapPadding[3] - 2 * boundsPadding;
            double west = bounds.southwest.longitude;
            double east = bounds.northeast.longitude;
            double lngSpan = west <= east ? east - west : east + 360.0 - west;
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double fit = Math.min(fitZoom(Math.max(w, 1), lngSpan), fitZoom(Math.max(h, 1), latSpan));
            return new CameraPosition(bounds.getCenter(), clampZoom((float) fit), current.tilt, current.bearing);
        }
        float newZoom = Float.isNaN(zoom) ? current.zoom : clampZoom(zoom);
        return new CameraPosition(target, newZoom, current.tilt, current.bearing);
    }

    /** Largest zoom at which span degrees fit in pixels (256 * 2^zoom px per 360 degrees). */
    private static double fitZoom(int pixels, double span) {
        if (span <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(pixels * 360.0 / (256.0 * span)) / Math.log(2);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
