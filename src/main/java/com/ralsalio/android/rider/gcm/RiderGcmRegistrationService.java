/*
 * Registers the device's push token for the signed-in rider. When a token arrives, it sends a
 * profile update that carries only the token, and once that call succeeds it saves the locally
 * held rider, now with the token set, through the rider manager. newIntent builds the intent that
 * starts this service, and the sender id comes from string resources.
 */
package com.ralsalio.android.rider.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.ralsalio.android.common.GcmRegistrationService;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;

public class RiderGcmRegistrationService extends GcmRegistrationService {

    @NonNull
    public static Intent newIntent(Context context) {
        return new Intent(context, RiderGcmRegistrationService.class);
    }

    @Override
    protected String getSenderId() {
        return getString(R.string.senderId);
    }

    @Override
    protected Task<Void> sendRegistrationToServer(String token) {
        final Rider rider = Graph.currentRiderManager().getRider();
        if (rider == null) {
            // With no rider signed in, the task completes at once with a null result and the API
            // is never contacted.
            return Task.forResult(null);
        }

        // Only the token is sent to the API; the locally stored rider
        // gets the token too and is handed back to the manager afterwards.
        rider.setAndroidDeviceToken(token);

        final Rider updatedRiderProfile = new Rider();
        updatedRiderProfile.setAndroidDeviceToken(token);

        // onSuccessTask only runs if the update succeeds, so on failure the error reaches the
        // returned task and the rider is not saved.
        return RalsaLioApiClient.updateRiderProfile(updatedRiderProfile)
                .onSuccessTask(new Continuation<Object, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Object> riderProfileTask) throws Exception {
                        Graph.currentRiderManager().saveRider(rider);
                        return riderProfileTask.makeVoid();
                    }
                });
    }
}
