package com.ralsalio.android.common.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/**
 * Provides GoogleApiClient lifecycle management and error handling for derived *Activity classes
 * that need/want Google Play services.
 */
public abstract class PlayServicesActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate from createApiClient and used unchecked from onStart onward, so the factory
     * must not return null.
     */
    private GoogleApiClient apiClient;

    /**
     * True while a resolution intent or a Play services error dialog is pending. It is cleared by
     * a request 1001 result, by cancelling the dialog, or when the resolution cannot be sent.
     */
    boolean resolvingError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = createApiClient();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while a resolution is pending. onActivityResult for request 1001 then decides
        // whether to make this call.
        if (!resolvingError) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        try {
            // Runs before super.onStop and before the client call below, so subclasses still see
            // the client as it was while started. An IllegalStateException from a subclass is
            // swallowed so that onStop always completes.
            this.beforeStop();
        } catch (IllegalStateException e) {
            // do nothing
        }

        super.onStop();
        apiClient.disconnect();
    }

    /**
     * Abstract factory/initializer method to create a GoogleApiClient instance that implements the
     * GooglePlayServices APIs a derived *Activity class needs. This method is called from
     * onCreate(), after BaseActivity#onCreate has run.
     *
     * @return GoogleApiClient
     */
    protected abstract GoogleApiClient createApiClient();

    /**
     * Convenience method for getting the instantiated GoogleApiClient.
     *
     * @return GoogleApiClient
     */
    @NonNull
    protected GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Convenience method for getting the last known location.
     *
     * @return LatLng, or null if no location is available
     */
    @Nullable
    protected LatLng getLastLocation() {
        // Returns null when no location is known; only latitude and longitude are kept.
        final Location location = LocationServices.FusedLocationApi.getLastLocation(getApiClient());

        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // You can add common logic here that's to be executed whenever connection is established.
    }

    /**
     * Called before onStop(). It's safe to access GoogleApiClient at this point.
     */
    public void beforeStop() {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // The connection has been interrupted. Disable any UI components that depend on Google
        // APIs until onConnected() is called.

        // You can add common logic here that's to be executed whenever connection is suspended.
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        if (resolvingError) {
            // Already attempting to resolve an error.
            return;
        } else {
            if (result.hasResolution()) {
                try {
                    // Set before starting the resolution so that a failure reported during it is
                    // ignored.
                    resolvingError = true;
                    // Request code 1001 must match the case in onActivityResult.
                    result.startResolutionForResult(this, 1001);
                } catch (IntentSender.SendIntentException ex) {
                    // Resolution failed. Now call connect() again to reobtain a new result, which
                    // must not be ignored.
                    resolvingError = false;
                    apiClient.connect();
                }
            } else {
                // Show dialog using GooglePlayServicesUtil.showErrorDialogFragment()
                GooglePlayServicesUtil.showErrorDialogFragment(
                        result.getErrorCode(),
                        this,
                        1001,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                resolvingError = false;
                            }
                        }
                );

                // Set after the error dialog is shown; only the cancel listener or a 1001 result
                // clears it.
                resolvingError = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Play services error resolution request
            case 1001:
                // Cleared for every result code; after a cancelled resolution, the next attempt
                // happens in onStart.
                resolvingError = false;
                if (resultCode == RESULT_OK) {
                    // Retry connection only if:
                    //      1.) We are not already reconnecting or
                    //      2.) We are not connected
                    if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                        apiClient.connect();
                    }
                }
                break;
        }
    }
}
