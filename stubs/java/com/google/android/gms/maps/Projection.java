// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// Screen <-> LatLng for the camera when it was taken: linear (no Mercator), 256 * 2^zoom px per
// 360 degrees on both axes, the camera target at the centre of the view inside the map padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final double centerX;
    private final double centerY;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.camera = camera;
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        this.pixelsPerDegree = 256.0 * Math.pow(2, camera.zoom) / 360.0;
    }

    public LatLng fromScreenLocation(Point point) {
        double lng = camera.target.longitude + (point.x - centerX) / pixelsPerDegree;
        double lat = camera.target.latitude - (point.y - centerY) / pixelsPerDegree;
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng location) {
        double dLng = ((location.longitude - camera.target.longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double dLat = location.latitude - camera.target.latitude;
        return new Point((int) Math.round(centerX + dLng * pixelsPerDegree),
                (int) Math.round(centerY - dLat * pixelsPerDegree));
    }
}
