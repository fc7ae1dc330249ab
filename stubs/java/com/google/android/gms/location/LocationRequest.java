// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// What a requestLocationUpdates call asks for; the interval becomes LocationManager's minTime.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }
}
