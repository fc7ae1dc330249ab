/*
 * Draws a directions route on a GoogleMap. The Builder fills a helper created up front, and
 * build() returns that same instance. showDirections either looks up the route through
 * DirectionsApiClient or draws at once when a path is already stored. On a successful lookup, the
 * continuation stores the encoded path and bounds and then draws. Drawing runs RouteDrawer on the
 * UI thread. The package-private fields are the state shared with those two classes.
 */
package com.ralsalio.android.common.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DirectionsApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;

import java.util.List;

public class DirectionsMapHelper {

    /* Defaults and precalculation */
    static final int fromMarkerIcon = R.drawable.from_white;
    static final int toMarkerIcon = R.drawable.to_black;

    /* Required Properties */
    GoogleMap map;

    /* Optional Properties */
    LatLng origin;
    LatLng destination;

    int lineColor = Color.BLACK;
    /**
     * Padding in pixels left around the route bounds when the camera is fitted; 0 fits the route
     * edge to edge.
     */
    int padding = 0;
    private boolean zoomControls = true;

    /**
     * Null until a lookup succeeds. Once it is set, later showDirections calls skip the lookup and
     * redraw the stored path with the stored bounds.
     */
    String encodedPath;
    LatLngBounds bounds;
    /**
     * When a bitmap is null, RouteDrawer uses the fromMarkerIcon or toMarkerIcon resource instead.
     */
    Bitmap fromMarkerBitmap;
    Bitmap toMarkerBitmap;
    boolean animateCamera = false;


    public static class Builder {

        private DirectionsMapHelper helper;

        public Builder(GoogleMap map) {
            helper = new DirectionsMapHelper(map);
        }

        public Builder setOrigin(LatLng origin) {
            helper.origin = origin;
            return this;
        }

        public Builder setDestination(LatLng destination) {
            helper.destination = destination;
            return this;
        }

        public Builder setLineColor(@ColorInt int lineColor) {
            helper.lineColor = lineColor;
            return this;
        }

        public Builder setPadding(int padding) {
            helper.padding = padding;
            return this;
        }

        public Builder setZoomControls(boolean enabled) {
            helper.zoomControls = enabled;
            return this;
        }

        /**
         * Returns the instance being configured, not a copy, so setters called after build() still
         * change it.
         */
        public DirectionsMapHelper build() {
            return helper;
        }
    }

    private DirectionsMapHelper(GoogleMap map) {
        this.map = map;
    }

    /**
     * Calculates the bounds enclosing the given encoded path.
     */
    @NonNull
    final LatLngBounds buildBounds(String encodedPath) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // An empty path decodes to no points, and LatLngBounds.Builder.build() throws
        // IllegalStateException when nothing was included.
        List<LatLng> list = PolyUtil.decode(encodedPath);
        for (LatLng point : list) {
            builder.include(point);
        }

        return builder.build();
    }

    /**
     * Draws a directions route from {@code origin} to {@code destination} on the map. The route
     * is looked up first unless an encoded path is already known.
     */
    public Task<String> showDirections() {
        map.getUiSettings().setZoomControlsEnabled(zoomControls);

        Task<String> result;
        if (TextUtils.isEmpty(encodedPath)) {
            result = DirectionsApiClient.lookupDirections(origin, destination)
                .onSuccessTask(new DirectionsResponseHandler(this));
        }
        else {
            result = drawRoute();
        }

        return result;
    }

    final Task<String> drawRoute() {
        return Task.call(new RouteDrawer(this), Task.UI_THREAD_EXECUTOR);
    }

}
