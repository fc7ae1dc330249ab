/*
 * Robolectric tests of the ride request screen reached through `Rides.requestRide`. They choose
 * riders, price and extras, confirm, and then read the stored booking through `app.server` to
 * check that each choice arrived. Further cases cover recreating the activity mid-request,
 * cancelling a pending request, scheduling rather than riding now, and a booking refused because
 * one is already active.
 */
package com.ralsalio.android.rider.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.ralsalio.android.run.AppDriver;
import com.ralsalio.android.run.DeviceGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class RequestRideTest {

    @Test
    public void bookingNowWithRidersAndExtrasWaitsForADriver() {
        AppDriver app = Rides.startInLondon(true);
        Rides.requestRide(app, "Ride now");

        // A one-element array lets the map callback hand the map out of the lambda; the callback
        // runs during `settle`.
        GoogleMap[] route = new GoogleMap[1];
        ((SupportMapFragment) app.current(RequestRideActivity.class).getSupportFragmentManager()
                .findFragmentById(app.id("map"))).getMapAsync(map -> route[0] = map);
        app.settle();
        assertEquals(1, route[0].getPolylines().size());

        // One increase gives 2 riders, and one plus gives 1 bag; both are checked on the stored
        // ride below.
        app.tap("button_increaseRiders");
        app.tap("buttonNext");
        assertTrue(app.text("textView_price").startsWith("$"));
        app.tap("button_overflow");
        app.tap("button_plus");
        app.tap("switch_wheelchair");
        app.type("editText_noteToDriver", "Blue door");
        app.tap("buttonConfirmRequest");
        app.later(0.5);

        app.current(CreateRideActivity.class);
        assertEquals(View.VISIBLE, app.view("buttonCancelRideRequest").getVisibility());
        JsonObject ride = app.server.ride(app.server.lastRideId());
        assertEquals(2, ride.get("numberOfRiders").getAsInt());
        // The stored ride type is private even though `text_private` is not tapped in this test.
        assertEquals("private", ride.get("rideType").getAsString());
        JsonObject extras = ride.getAsJsonObject("additionalInfo");
        assertEquals(1, extras.get("baggage").getAsInt());
        assertTrue(extras.get("wheelchair").getAsBoolean());
        assertEquals("Blue door", extras.get("note").getAsString());
    }

    @Test
    public void aRecreatedRequestKeepsTheRideTypeAndTheExtras() {
        AppDriver app = Rides.startInLondon(true);
        Rides.requestRide(app, "Ride now");
        app.tap("text_private");
        // The ride type chosen before recreation must survive it: its button stays disabled, and
        // the stored ride below is private.
        app.recreate(RequestRideActivity.class);
        assertFalse(app.view("text_private").isEnabled());

        app.tap("buttonNext");
        app.tap("button_overflow");
        app.tap("button_plus");
        app.type("editText_noteToDriver", "Blue door");
        app.reclaim();
        // After `reclaim` the confirmation step is still shown, and the baggage and note entered
        // before it reach the server.
        assertEquals("Confirmation", app.text("textViewSubtitle"));
        app.tap("buttonConfirmRequest");
        app.later(0.5);

        app.current(CreateRideActivity.class);
        JsonObject ride = app.server.ride(app.server.lastRideId());
        assertEquals("private", ride.get("rideType").getAsString());
        assertEquals(1, ride.getAsJsonObject("additionalInfo").get("baggage").getAsInt());
        assertEquals("Blue door", ride.getAsJsonObject("additionalInfo").get("note").getAsString());
    }

    @Test
    public void cancellingThePendingRequestReturnsToThePickup() {
        AppDriver app = Rides.startInLondon(true);
        Rides.requestRide(app, "Ride now");
        app.tap("buttonNext");
        app.tap("buttonConfirmRequest");
        app.later(0.5);

        app.tap("buttonCancelRideRequest");
        app.later(0.5);

        assertEquals(View.GONE, app.view("buttonCancelRideRequest").getVisibility());
        assertEquals(View.VISIBLE, app.view("button_action").getVisibility());
        // A cancelled pending request is recorded on the ride's invoice status.
        assertEquals("cancelled", app.server.ride(app.server.lastRideId()).getAsJsonObject("invoice")
                .get("status").getAsString());
    }

    @Test
    public void schedulingARideOffersTheReservations() {
        AppDriver app = Rides.startInLondon(true);
        Rides.requestRide(app, "Schedule");
        app.tap("buttonNext");
        app.tap("buttonConfirmRequest");
        app.later(0.5);

        assertEquals("Ride scheduled", app.text("title"));
        app.tap("buttonDefaultPositive");
        app.current(ReservationsActivity.class);
        assertEquals("scheduled", app.server.ride(app.server.lastRideId()).get("bookingType").getAsString());
    }

    @Test
    public void bookingRefusedByTheServerShowsItsMessage() {
        AppDriver app = Rides.startInLondon(true);
        // Booking through the API first gives the rider an active ride, so the app's own request
        // is refused and it stays on the request screen showing the server's message.
        app.call("POST", "/riders/bookings/book", "{\"pickupLocation\":{\"latLng\":[51.5074,-0.1278]},"
                + "\"destination\":{\"latLng\":[51.5105,-0.12]},\"rideTier\":\"economy\"}", app.token);
        Rides.requestRide(app, "Ride now");
        app.tap("buttonNext");
        app.tap("buttonConfirmRequest");

        app.current(RequestRideActivity.class);
        assertEquals("Oops", app.text("title"));
        assertEquals("You have a ride in progress already", app.text("content"));
    }
}
