/*
 * Debounces map camera moves and calls onPinLocationChanged once the camera target has stayed put
 * for one second and moved more than a metre from the last reported point.
 */
package com.ralsalio.android.rider.ride;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

/**
 * PinLocationChangeListener
 * === === === === === === ==
 * A one second location change listener
 */
public abstract class PinLocationChangeListener implements GoogleMap.OnCameraChangeListener  {

    /**
     * Incremented on every camera change and used as the message id, so only the newest change can
     * pass the equality check.
     */
    int sequence = 0;
    /**
     * Id of a camera change to skip; zero means none, and ids start at 1.
     */
    int pendingSequence;
    LatLng lastLocation;
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // An older message is dropped when a newer change has arrived within its second;
            // sequence 5 queued and then sequence 6 means message 5 is ignored.
            if (sequence == msg.what) {
                int pending = pendingSequence;
                // Reset on every settled message, so a mark skips at most one settled change;
                // after markPendingUpdate at sequence 4 marks 5 and a 6 follows, message 6 still
                // runs.
                pendingSequence = 0;

                if (pending != msg.what) {
                    // Evaluate the pin location
                    LatLng location = (LatLng) msg.obj;

                    // Calculate the distance from the last reported location
                    float distance = Float.MAX_VALUE;
                    if (lastLocation != null) {
                        float[] results = new float[1];
                        Location.distanceBetween(lastLocation.latitude, lastLocation.longitude, location.latitude, location.longitude, results);
                        distance = results[0];
                    }
                    // The first settled location is always reported, and later ones only when they
                    // are more than 1 metre from lastLocation, which subclasses can read in the
                    // callback.
                    if (lastLocation == null || distance > 1f) {
                        // Last location has moved far enough, send it out
                        lastLocation = location;
                        onPinLocationChanged();
                    }
                }
            }
            return true;
        }
    });
    /**
     * Lets code that moves the camera itself keep the next settled move from being reported.
     */
    public void markPendingUpdate() {
        // Mark the next camera change as pending so it is not evaluated
        pendingSequence = sequence + 1;
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The CameraPosition target rides along as msg.obj; ++sequence runs before obtain, so the
        // message id matches the new sequence.
        Message message = Message.obtain(handler, ++sequence, cameraPosition.target);
        handler.sendMessageDelayed(message, TimeUnit.SECONDS.toMillis(1));
    }
    public abstract void onPinLocationChanged();
}
