/*
 * Turns push messages about the rider's ride into a notification, a synchronous local broadcast,
 * or both. Each message carries a type plus JSON payloads for the driver, ride and invoice, which
 * are parsed and packed into an ActiveRideState extra. RiderApp.isCreatingRide decides the route.
 * While a ride is being created, in-app receivers get the broadcast. Otherwise a notification that
 * opens DispatcherActivity is posted. For driver and ride updates, the ride's state code is
 * written before anything is sent.
 */
package com.ralsalio.android.rider.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Driver;
import com.ralsalio.android.common.model.Invoice;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.RiderApp;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.auth.DispatcherActivity;
import com.ralsalio.android.rider.model.ActiveRideState;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

public class RiderGcmListenerService extends GcmListenerService {
    private static final String logTag = RiderGcmListenerService.class.getSimpleName();

    /**
     * One Gson instance, built by the API client, is shared by every incoming message.
     */
    private static final Gson gson = RalsaLioApiClient.buildGson();

    @Override
    public void onMessageReceived(String fromTopic, Bundle message) {
        // A message with no type is dropped before any payload is parsed.
        final String type = message.getString("type", null);
        if (type == null) {
            return;
        }

        // Gson returns null for a null string, so a missing payload key leaves that model null.
        final Driver driver = gson.fromJson(message.getString("driverInfo"), Driver.class);
        final Ride ride = gson.fromJson(message.getString("rideInfo"), Ride.class);
        final Invoice invoice = gson.fromJson(message.getString("invoiceInfo"), Invoice.class);
        final ActiveRideState activeRideState = new ActiveRideState();
        activeRideState.setDriverInfo(driver);
        activeRideState.setRideInfo(ride);
        activeRideState.setInvoiceInfo(invoice);

        final Bundle extras = new Bundle();
        extras.putParcelable("activeRideState", activeRideState);

        // The action is empty for an unknown type, but no switch case below matches such a type,
        // so the intent is never sent.
        Intent localBroadcast = new Intent(getBroadcastAction(type))
                .putExtras(extras);

        switch (type) {
            case "no_driver": {
                // The stored current ride is cleared before either route is taken.
                Graph.currentLocalStorage().remove("CurrentRide");
                if (!RiderApp.isCreatingRide()) {
                    showRideNotification(type, driver, ride, DispatcherActivity.newIntent(this));
                } else {
                    sendLocalBroadcast(localBroadcast);
                }
                break;
            }

            case "driver_omw":
            case "driver_arrived":
            case "ride_started":
            case "ride_ended":
                // These types rely on a rideInfo payload, because updateRideState sets the state
                // on the parsed ride.
                updateRideState(ride, type);

                if (RiderApp.isCreatingRide()) {
                    sendLocalBroadcast(localBroadcast);
                    // With a null intent the notification has no tap action, since the app is
                    // already handling the broadcast in the foreground flow.
                    showRideNotification(type, driver, ride, null);

                } else {
                    showRideNotification(type, driver, ride, DispatcherActivity.newIntent(this));
                }
                break;
        }
    }

    private void sendLocalBroadcast(Intent broadcastIntent) {
        // sendBroadcastSync runs the registered receivers on this thread before it returns, so
        // they handle the update before the notification is posted.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(broadcastIntent);
    }

    private void showRideNotification(String rideState, Driver driver, Ride ride, Intent intent) {
        // The array holds the title at index 0 and the body at index 1.
        final String[] notificationText = buildNotificationText(rideState, driver, ride);
        postNotification(notificationText[0], notificationText[1], intent);
    }

    /**
     * Every post uses the fixed notification id 0, so each ride update replaces the previous one.
     * Auto-cancel removes the notification once tapped, and a null intent leaves its content
     * intent unset.
     */
    private void postNotification(String title, String body, Intent intent) {
        PendingIntent pendingIntent = null;
        if (intent != null) {
            // With request code 0 and no flags, an existing PendingIntent for an equal intent is
            // reused as it is rather than updated.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(0, new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_directions_car_white_24dp)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                                  .bigText(body))
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentIntent(pendingIntent)
                                .build()
                );
    }

    /**
     * Chooses resource strings for each ride state, filling in the driver's formatted full name
     * for driver_omw and driver_arrived and the destination's display name for ride_started and
     * ride_ended. The assert statements only check anything when assertions are enabled at run
     * time.
     */
    private String[] buildNotificationText(String rideState, @Nullable Driver driver, @Nullable Ride ride) {
        String title;
        String message;
        switch (rideState) {
            case "no_driver":
                title = getString(R.string.no_drivers_available_title);
                message = getString(R.string.no_drivers_available_message);
                break;
            case "driver_omw":
                assert driver != null;
                title = getString(R.string.driver_omw_title);
                message = getString(R.string.driver_omw_message, driver.getFullName().getFormatted());
                break;
            case "driver_arrived":
                assert driver != null;
                title = getString(R.string.driver_arrived_title);
                message = getString(R.string.driver_arrived_message, driver.getFullName().getFormatted());
                break;
            case "ride_started":
                assert ride != null;
                assert ride.getDestination() != null;
                title = getString(R.string.ride_started_title);
                message = getString(R.string.ride_started_message, ride.getDestination().getDisplayName());
                break;
            case "ride_ended":
                assert ride != null;
                assert ride.getDestination() != null;
                title = getString(R.string.ride_ended_title);
                message = getString(R.string.ride_ended_message, ride.getDestination().getDisplayName());
                break;
            default:
                // An unrecognised state yields a two-element array holding two nulls.
                return new String[2];
        }
        return new String[] {title, message};
    }

    @NonNull
    private String getBroadcastAction(@NonNull String rideState) {
        String action = "";
        switch (rideState) {
            case "no_driver":
                action = getString(R.string.intentAction_driverNotFound);
                break;
            case "driver_omw":
            case "driver_arrived":
            case "ride_started":
            case "ride_ended":
                action = getString(R.string.intentAction_driverNotified);
                break;
        }
        return action;
    }

    /**
     * The ride passed in is the same object already placed in activeRideState. Local broadcasts
     * are delivered in-process without parceling, so receivers see the state written here even
     * though the extras were built earlier.
     */
    private void updateRideState(Ride ride, String rideState) {
        switch (rideState) {
            case "driver_omw":
                ride.setState(1);
                break;
            case "driver_arrived":
                ride.setState(2);
                break;
            case "ride_started":
                ride.setState(4);
                break;
            case "ride_ended":
                ride.setState(9);
                break;
        }
    }
}
