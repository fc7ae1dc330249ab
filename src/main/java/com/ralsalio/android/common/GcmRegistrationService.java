/*
 * Fetches an instance ID token on a background thread, passes it to sendRegistrationToServer, and
 * records in the default shared preferences whether the whole chain succeeded. Each step after the
 * fetch runs only if the step before it succeeded, so any fault skips the later steps and ends up
 * in the catch block, which stores false. The worker thread blocks until the chain finishes.
 * Subclasses must supply the sender id and may override the send step.
 */
package com.ralsalio.android.common;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.concurrent.Callable;

public abstract class GcmRegistrationService extends IntentService {
    private static final String TAG = GcmRegistrationService.class.getSimpleName();
    /**
     * The key is TAG followed by a fixed suffix; it is package-private so other classes in this
     * package can read the flag.
     */
    static final String SENT_TOKEN_TO_SERVER_PREF = TAG + "SentTokenToServer";

    public GcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Get a Google Cloud Messaging (GCM) instance token.
            Task<Void> sent = fetchToken(this).onSuccessTask(new Continuation<String, Task<Void>>() {
                @Override
                public Task<Void> then(Task<String> task) {
                    // Runs only after fetchToken succeeded, so getResult holds the token here.
                    return sendRegistrationToServer(task.getResult());
                }
            }).onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                    // Remember that the token has been sent to the server.
                    sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER_PREF, true).apply();
                    return task.makeVoid();
                }
            });
            // Blocks this worker thread until the chain ends, so onHandleIntent does not return
            // and stop the service while the steps are still running.
            sent.waitForCompletion();
            // waitForCompletion does not throw the task's error, so it is thrown here.
            if (sent.isFaulted()) {
                // getError returns an Exception, so the catch below handles it together with any
                // other failure.
                throw sent.getError();
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // The flag is stored as false on every failure, including when the token was fetched
            // but sending it failed.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER_PREF, false).apply();
        }
    }

    /**
     * Passed to getToken as the authorised entity for the token.
     */
    protected abstract String getSenderId();

    protected final Task<String> fetchToken(final Context context) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws IOException {
                InstanceID instanceID = InstanceID.getInstance(context);
                // getToken blocks on the network, which is why it runs through callInBackground;
                // an IOException here faults the returned task.
                return instanceID.getToken(getSenderId(), "GCM", null);
            }
        });
    }

    /**
     * The default returns a task that is already complete, so unless a subclass overrides this,
     * the flag becomes true as soon as a token is fetched.
     */
    protected Task<Void> sendRegistrationToServer(String token) {
        // Add custom implementation, as needed.
        return Task.forResult((Void) null);
    }
}
