// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// A support Fragment whose view is a plain FrameLayout (nothing is drawn). getMapAsync hands the
// in-memory GoogleMap to the callback on the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final int LAND_COLOR = 0xffe8e4dc;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(LAND_COLOR);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = new GoogleMap(view);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            postMapReady(callback);
        }
        pendingCallbacks.clear();
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    /** Stand-in accessor (not in the real API): the map, or null while the fragment has no view. */
    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map != null) {
            postMapReady(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map == readyMap) {
                    callback.onMapReady(readyMap);
                }
            }
        });
    }
}
