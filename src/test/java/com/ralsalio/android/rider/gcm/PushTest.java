/*
 * Tests push handling under Robolectric. The tests cover sending the device token when the
 * create-ride screen opens, sending it again when the instance-ID refresh service is started, and
 * turning ride pushes queued by app.server into notifications or a local broadcast. The token is
 * checked in three places: the server profile, the stored rider as serialized by
 * RalsaLioApiClient's Gson, and a shared-preferences flag. assertNotification requires exactly one
 * notification and then cancels all of them, so each push step in the third test starts from an
 * empty tray.
 */
package com.ralsalio.android.rider.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.auth.DispatcherActivity;
import com.ralsalio.android.rider.model.ActiveRideState;
import com.ralsalio.android.rider.ride.CreateRideActivity;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Booking body for one rider, from Trafalgar Square to the British Museum; it is posted twice
     * in the notification test.
     */
    private static final String RIDE = "{\"rideType\":\"private\",\"rideTier\":\"economy\",\"bookingType\":\"immediate\","
            + "\"numberOfRiders\":1,\"pickupLocation\":{\"latLng\":[51.5074,-0.1278],\"address\":\"Trafalgar Square, London\"},"
            + "\"destination\":{\"latLng\":[51.5194,-0.1270],\"address\":\"British Museum, Great Russell St, London\"}}";

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void createRideScreenRegistersTheDeviceToken() throws Exception {
        AppDriver app = new AppDriver().signedIn("push@example.com", "secret12", "2025550101").at(51.5074, -0.1278).start();
        app.current(CreateRideActivity.class);

        // Reads the token from InstanceID with the senderId string and the GCM scope. The app
        // should have sent this same value to the server.
        String token = InstanceID.getInstance(context).getToken(context.getString(R.string.senderId), "GCM", null);
        assertEquals(token, app.call("GET", "/riders/profile", null, app.token).get("androidDeviceToken").getAsString());
        assertEquals(token, storedDeviceToken());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("GcmRegistrationServiceSentTokenToServer", false));
    }

    @Test
    public void tokenRefreshFromTheHostRegistersAgain() {
        AppDriver app = new AppDriver().signedIn("refresh@example.com", "secret12", "2025550102");
        // Blanks the server's token first, so any non-empty value found later can only come from
        // the refresh.
        app.call("POST", "/riders/update", "{\"androidDeviceToken\":\"\"}", app.token);

        // The host starts the listener for the action of its manifest intent filter.
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(context.getPackageName());
        // Resolves the service that the app's manifest declares for this action inside its own
        // package, then starts it with that explicit component.
        app.startService(refresh.setComponent(context.getPackageManager().resolveService(refresh, 0)
                .serviceInfo.getComponentName()));
        app.settle();

        String sent = app.call("GET", "/riders/profile", null, app.token).get("androidDeviceToken").getAsString();
        assertFalse(sent.isEmpty());
        assertEquals(sent, storedDeviceToken());
    }

    @Test
    public void ridePushesNotifyOutsideTheCreateRideScreenAndBroadcastOnIt() {
        AppDriver app = new AppDriver().signedIn("notify@example.com", "secret12", "2025550103").withCard("4242424242424242")
                .at(51.5074, -0.1278).start();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Away from the create-ride screen: no driver drops the stored ride, and the notification opens the dispatcher.
        app.menu("nav_reservation");
        app.call("POST", "/riders/bookings/book", RIDE, app.token);
        // A placeholder Ride is stored so the test can see the no-driver push remove it.
        Graph.currentLocalStorage().save("CurrentRide", new Ride());
        app.server.noDriver(app.server.lastRideId());
        app.deliverPushes();
        assertNull(Graph.currentLocalStorage().get("CurrentRide", Ride.class));
        assertNotification(notifications, "No drivers available", "Sorry, no driver could take your ride. Please try again.", true);

        app.call("POST", "/riders/bookings/book", RIDE, app.token);
        String rideId = app.server.lastRideId();
        app.server.acceptRide(rideId);
        app.deliverPushes();
        // The driver name is the one that app.server assigns when it accepts the ride.
        assertNotification(notifications, "Your driver is on the way", "Amelia Hughes is on the way to pick you up.", true);

        // Back on the create-ride screen: the state goes out as a local broadcast; the notification has no tap action.
        app.back();
        app.current(CreateRideActivity.class);
        final List<ActiveRideState> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add((ActiveRideState) intent.getParcelableExtra("activeRideState"));
            }
        };
        // The receiver is registered only around this one push and unregistered before the
        // asserts, so received holds the state from this push alone.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(context.getString(R.string.intentAction_driverNotified)));
        app.server.startRide(rideId);
        app.deliverPushes();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        assertEquals(1, received.size());
        assertEquals(4, received.get(0).getRideInfo().getState());
        // The broadcast state carries both the ride info and the driver info from the server.
        assertEquals("Amelia Hughes", received.get(0).getDriverInfo().getFullName().getFormatted());
        assertNotification(notifications, "Your ride has started", "On the way to British Museum.", false);
    }

    /**
     * Fails unless exactly one notification is showing with this title, text and car icon. Its tap
     * intent must either target DispatcherActivity or be absent.
     */
    private static void assertNotification(NotificationManager manager, String title, String text, boolean opensDispatcher) {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        Notification notification = all.get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_directions_car_white_24dp, notification.getSmallIcon().getResId());
        if (opensDispatcher) {
            assertEquals(DispatcherActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        } else {
            assertNull(notification.contentIntent);
        }
        // Clears the tray so that the next call's count of one covers only the next push.
        manager.cancelAll();
    }

    /**
     * Serializes the stored rider with the app's Gson and reads androidDeviceToken from the JSON
     * tree. The check therefore goes by the serialized field name.
     */
    private static String storedDeviceToken() {
        return RalsaLioApiClient.buildGson().toJsonTree(Graph.currentRiderManager().getRider())
                .getAsJsonObject().get("androidDeviceToken").getAsString();
    }
}
