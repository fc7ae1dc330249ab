/*
 * Robolectric tests of the rider's reservations and ride-history screens, run through AppDriver
 * and its server. Each test books rides over the API with the Rides helpers, starts the app on a
 * screen from the navigation menu and taps a row to open RideDetailsActivity. It then checks both
 * the text on screen and what the server holds.
 */
package com.ralsalio.android.rider.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReservationsTest {

    @Test
    public void reservationIsListedShownAndCancelled() {
        AppDriver app = Rides.rider();
        // A booking time in the future makes the ride a scheduled one, which the reservations list
        // is expected to show.
        String rideId = Rides.book(app, "shared", "2031-05-01T10:00:00.000+0000").get("_id").getAsString();
        // Asks for a quote on the same trip and tier that Rides.book uses, so its prices are the
        // ones the details screen should show.
        JsonObject quote = app.call("POST", "/riders/bookings/quote", "{\"rideType\":\"shared\",\"rideTier\":\"economy\","
                + "\"numberOfRiders\":1,\"pickupLocation\":{\"latLng\":[51.5074,-0.1278]},"
                + "\"destination\":{\"latLng\":[51.5194,-0.1270]}}", app.token).getAsJsonObject("data");
        app.start().menu("nav_reservation");
        app.current(ReservationsActivity.class);
        assertEquals("British Museum, London", app.text("textView_to"));

        app.tapRow("recyclerView_ridesList", 0);
        // The map arrives through a callback, so a one-element array carries it out of the lambda;
        // it is read only after app.settle().
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) app.current(RideDetailsActivity.class).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        app.settle();
        assertEquals(1, map[0].getPolylines().size());
        assertEquals("Economy", app.text("rideTier"));
        assertEquals("Driver", app.text("driverName"));
        // Prices show with two decimals: a sharedNotFoundPrice of 12.5 is expected as "$12.50".
        assertEquals(String.format("$%.2f", quote.get("sharedNotFoundPrice").getAsDouble()), app.text("textView_price"));
        assertEquals(String.format("$%.2f", quote.get("sharedPrice").getAsDouble()), app.text("textView_price2"));

        app.tap("cancel");
        // Cancelling first asks for confirmation; the positive button of that dialog sends the
        // cancel.
        assertEquals("Do you really want to cancel this ride?", app.text("content"));
        app.tap("buttonDefaultPositive");
        app.current(ReservationsActivity.class);
        assertEquals("You have no reservations.", app.text("textView_emptyMessage"));
        // The server must also record the cancel, as ride state 10.
        assertEquals(10, app.server.ride(rideId).get("state").getAsInt());
    }

    @Test
    public void afterCancellingTheFirstReservationTheNextRowOpensItsOwnRide() {
        AppDriver app = Rides.rider();
        // The May booking is expected in row 0, ahead of the June one.
        String first = Rides.book(app, "shared", "2031-05-01T10:00:00.000+0000").get("_id").getAsString();
        String second = Rides.book(app, "shared", "2031-06-01T10:00:00.000+0000").get("_id").getAsString();
        app.start().menu("nav_reservation");
        app.tapRow("recyclerView_ridesList", 0);
        assertEquals(first, openedRide(app).getId());
        app.tap("cancel");
        app.tap("buttonDefaultPositive");
        app.current(ReservationsActivity.class);

        // With the first booking gone, row 0 must open the second ride rather than the one it held
        // before.
        app.tapRow("recyclerView_ridesList", 0);
        assertEquals(second, openedRide(app).getId());
    }

    @Test
    public void driverOfAnEndedRideBecomesAFavouriteFromItsDetails() {
        AppDriver app = Rides.rider();
        String rideId = Rides.accepted(app);
        app.server.startRide(rideId);
        JsonObject invoice = app.server.endRide(rideId).getAsJsonObject("invoice");
        app.call("POST", "/riders/payments/payInvoice/" + invoice.get("_id").getAsString(), "{\"gratuity\":0.1}", app.token);
        String driverId = app.server.ride(rideId).getAsJsonObject("driver").get("_id").getAsString();
        app.start().menu("nav_history");
        app.tapRow("recyclerView_ridesList", 0);

        app.current(RideDetailsActivity.class);
        assertEquals(Rides.DRIVER, app.text("driverName"));
        // The shown price includes the 0.1 gratuity paid above: a total of 20.00 is expected as
        // "$22.00".
        assertEquals(String.format("$%.2f", invoice.get("total").getAsDouble() * 1.1), app.text("textView_price"));
        assertEquals("Including 10% gratuity", app.text("textView_priceNotice"));
        app.tap("action_toggle_favorite");
        assertEquals(Rides.DRIVER + " was added to your favorite drivers.", app.toast());
        // The driver id is looked for anywhere in the profile JSON, which shows whether the
        // favourite was stored on the server.
        assertTrue(app.call("GET", "/riders/profile", null, app.token).toString().contains(driverId));
        app.tap("action_toggle_favorite");
        assertEquals(Rides.DRIVER + " was removed from your favorite drivers.", app.toast());
        assertFalse(app.call("GET", "/riders/profile", null, app.token).toString().contains(driverId));
    }

    /** The ride that the details screen on top shows. */
    private static Ride openedRide(AppDriver app) {
        // Reads the Ride parcelled under "ArgsRide" in the intent that started the top
        // RideDetailsActivity.
        return app.current(RideDetailsActivity.class).getIntent().getParcelableExtra("ArgsRide");
    }
}
