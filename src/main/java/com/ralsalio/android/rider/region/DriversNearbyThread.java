package com.ralsalio.android.rider.region;

import android.os.Handler;
import android.text.TextUtils;

import bolts.Task;

import com.ralsalio.android.common.model.RideTier;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.NearbyDriverPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

/**
 * Polls nearby drivers for the current location and tier every pollIntervalMillis until
 * interrupted, posting each result through the handler.
 */
public class DriversNearbyThread extends Thread {
    private static final String TAG = DriversNearbyThread.class.getSimpleName();

    private LatLng location;
    private RideTier tier;
    NearbyDriversListener listener;
    /**
     * True from construction, so an interrupt() that comes before run() begins keeps the loop from
     * starting. Written by interrupt() on another thread, hence volatile.
     */
    private volatile boolean running = true;
    private long pollIntervalMillis = TimeUnit.SECONDS.toMillis(5);
    private Handler handler;

    public DriversNearbyThread(NearbyDriversListener listener, LatLng location, RideTier tier) {
        this.listener = listener;
        this.location = location;
        this.tier = tier;

        // The handler binds to the looper of the thread that builds this object, so listener
        // callbacks run there and not on the polling thread.
        handler = new Handler();
    }

    @Override
    public void run() {
        while (running) {
            // Poll the server for updates
            if (location != null) {
                // Snapshot of the tier, so a setTier call during the request cannot change which
                // tier the request and the callback refer to.
                final RideTier tier = this.tier;
                if (tier != null) {
                    try {
                        Task<NearbyDriverPosition[]> task = RalsaLioApiClient.getDriversAtLocation(location, 25, tier.getCode());
                        task.waitForCompletion();
                        if (!task.isFaulted()) {
                            if (task.isCompleted()) {
                                final NearbyDriverPosition[] positions = task.getResult();
                                if (positions != null) {
                                    // Check to see if we're looking at the same tier
                                    if (TextUtils.equals(this.tier.getCode(), tier.getCode())) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onNearbyDriversChanged(positions, tier);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }

            // Wait for the next poll interval, check for interruption
            try {
                // The sleep also runs when location or tier is still null, so the loop waits
                // rather than spins until they are set.
                TimeUnit.MILLISECONDS.sleep(pollIntervalMillis);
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

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setTier(RideTier tier) {
        this.tier = tier;
    }

}
