/*
 * Starts the registration service whenever the push token is refreshed, so the server receives the
 * new token.
 */
package com.ralsalio.android.rider.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class RiderInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Ensure new token is registered.
        startService(RiderGcmRegistrationService.newIntent(this));
    }
}
