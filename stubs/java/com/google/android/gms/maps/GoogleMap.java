// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// A map kept in memory: camera, markers, polylines, padding, my-location flag and UiSettings. Nothing
// is drawn. Camera moves finish at once; onCameraChange and onFinish are posted to the main looper.
// A test or runner moves the map with moveCamera(...), reads getCameraPosition(), getMarkers(),
// getPolylines(), and taps a marker with clickMarker(marker).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private int nextMarkerId;
    private int nextPolylineId;

    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight(), padding);
        postCameraChange(camera);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    private void postCameraChange(final CameraPosition position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextPolylineId++, options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Stand-in accessor (not in the real API): the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in accessor (not in the real API): the polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /**
     * Stand-in hook (not in the real API): a tap on marker. The click listener runs first; if it
     * does not consume the tap, the camera moves to the marker as a real map does.
     */
    public boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }
}
