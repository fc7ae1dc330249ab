package com.ralsalio.android.rider.ride;

import android.os.Handler;

import bolts.Task;

import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.rides.DriverLocationResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

/**
 * Polls the driver's location every 10 seconds until interrupted and posts each non-null location
 * to the listener.
 */
public class DriverLocationThread extends Thread {
    private static final String TAG = DriverLocationThread.class.getSimpleName();
    OnLocationChanged listener;

    LatLng location;

    private String rideId;
    // Set before start, so an interrupt that comes before run begins still ends the loop.
    private volatile boolean running = true;
    private Handler handler;

    public DriverLocationThread(String rideId, OnLocationChanged listener) {
        this.rideId = rideId;
        this.listener = listener;

        // Binds to the constructing thread's looper, so onLocationChanged runs on that thread.
        handler = new Handler();
    }

    @Override
    public void run() {
        while (running) {
            try {
                Task<DriverLocationResponse> task = RalsaLioApiClient.getDriverLocationByRideId(
                        rideId
                );
                task.waitForCompletion();
                if (!task.isFaulted()) {
                    if (task.isCompleted()) {
                        DriverLocationResponse response = task.getResult();
                        if (response.getLocation() != null) {
                            // There's a location result!
                            location = response.getLocation();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onLocationChanged(location);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Ignore
            }

            // Wait for the next poll interval, check for interruption
            try {
                // Fixed 10 second wait, also after a failed or empty request.
                TimeUnit.SECONDS.sleep(10);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    @Override
    public void interrupt() {
        // Clearing running ends the loop after the current request or sleep; super.interrupt wakes
        // a sleeping poller early, after the flag is cleared, so the woken loop sees it.
        running = false;
        super.interrupt();
    }

    public interface OnLocationChanged {
        void onLocationChanged(LatLng location);
    }
}
