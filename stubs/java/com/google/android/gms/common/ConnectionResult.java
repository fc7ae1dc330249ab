// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// Holds a connection outcome; the stand-in's GoogleApiClient always connects, so only SUCCESS is made.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int statusCode) {
        this(statusCode, null);
    }

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    public int getErrorCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + "}";
    }
}
