/*
 * Callable that Task.call runs on the UI thread. It reads DirectionsMapHelper's fields directly,
 * so encodedPath, bounds, origin and destination must be set before it runs. Its returned encoded
 * path becomes the result of the task from showDirections.
 */
package com.ralsalio.android.common.helper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.concurrent.Callable;

/**
 * Draws the route and its origin and destination markers on the map.
 */
class RouteDrawer implements Callable<String> {

    final DirectionsMapHelper helper;

    RouteDrawer(DirectionsMapHelper helper) {
        this.helper = helper;
    }

    @Override
    public String call() {
        return drawOnMap();
    }

    public String drawOnMap() {
        // Clearing first removes every marker and polyline already on the map, so redrawing does
        // not stack routes.
        helper.map.clear();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(helper.bounds, helper.padding);

        // animateCamera defaults to false, so the camera jumps straight to the bounds unless that
        // field is changed.
        if (helper.animateCamera) {
            helper.map.animateCamera(cameraUpdate);
        }
        else {
            helper.map.moveCamera(cameraUpdate);
        }

        helper.map.addPolyline(new PolylineOptions()
                             .geodesic(true)
                             .color(helper.lineColor)
                             .addAll(PolyUtil.decode(helper.encodedPath)));

        // A marker bitmap set on the helper takes precedence over the default drawable resource;
        // the same rule applies to the destination marker.
        helper.map.addMarker(new MarkerOptions()
                         .icon(helper.fromMarkerBitmap != null
                            ? BitmapDescriptorFactory.fromBitmap(helper.fromMarkerBitmap)
                            : BitmapDescriptorFactory.fromResource(DirectionsMapHelper.fromMarkerIcon))
                         .position(helper.origin));

        helper.map.addMarker(new MarkerOptions()
                         .icon(helper.toMarkerBitmap != null
                            ? BitmapDescriptorFactory.fromBitmap(helper.toMarkerBitmap)
                            : BitmapDescriptorFactory.fromResource(DirectionsMapHelper.toMarkerIcon))
                         .position(helper.destination));

        return helper.encodedPath;
    }
}
