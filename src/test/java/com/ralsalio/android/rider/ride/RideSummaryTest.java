/*
 * Robolectric tests of the summary screen for a ride that ended before the app started. endedRide
 * has the server accept, start and end a booked ride before starting the app. One test walks the
 * gratuity buttons, the favourite toggle and the rating, then checks on the server that the
 * invoice is paid with the chosen tip. The other saves with no rating and expects a prompt and an
 * unpaid invoice.
 */
package com.ralsalio.android.rider.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.ralsalio.android.common.widget.MaterialButtonLayout;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RideSummaryTest {

    /** A ride that ended before the app starts: the app finds it with /riders/currentState and shows its summary. */
    private static String endedRide(AppDriver app) {
        // The ride has to be accepted before it is started and started before it is ended.
        String rideId = Rides.accepted(app);
        app.server.startRide(rideId);
        app.server.endRide(rideId);
        app.start();
        app.current(RideSummaryActivity.class);
        return rideId;
    }

    @Test
    public void endedRideIsRatedAndPaidWithTheChosenTip() {
        AppDriver app = Rides.rider();
        String rideId = endedRide(app);
        JsonObject invoice = app.server.ride(rideId).getAsJsonObject("invoice");
        double fare = invoice.get("total").getAsDouble();
        String driverId = app.server.ride(rideId).getAsJsonObject("driver").get("_id").getAsString();

        assertEquals(Rides.DRIVER, app.text("textView_fullName"));
        assertEquals(String.format("$%.2f", fare), app.text("text_view_fare"));
        app.tap("button_decrease");
        assertEquals("0%", app.text("text_view_gratuity"));
        // Eleven increases from 0% are expected to show 50%, not 55%, though one decrease from 50%
        // gives 45%.
        for (int i = 0; i < 11; i++) {
            app.tap("button_increase");
        }
        assertEquals("50%", app.text("text_view_gratuity"));
        // The total is fare × (1 + gratuity): a fare of 20.00 shows "$30.00" at 50% and "$29.00"
        // at 45%.
        assertEquals(String.format("$%.2f", fare * 1.5), app.text("text_view_total_fare"));
        app.tap("button_decrease");
        assertEquals("45%", app.text("text_view_gratuity"));
        assertEquals(String.format("$%.2f", fare * 1.45), app.text("text_view_total_fare"));

        // Each tap flips the favourite: the label names the next action, and the driver id is
        // looked for in the profile JSON.
        app.tap("favorite_button_layout");
        assertEquals("Remove from favorites", favoriteLabel(app));
        assertTrue(app.call("GET", "/riders/profile", null, app.token).toString().contains(driverId));
        app.tap("favorite_button_layout");
        assertEquals("Add to favorites", favoriteLabel(app));
        assertFalse(app.call("GET", "/riders/profile", null, app.token).toString().contains(driverId));

        // Read before rating, so the check after saving can show that the driver's score changed.
        String score = app.server.ride(rideId).getAsJsonObject("driver").get("ratingScore").getAsString();
        ((RatingBar) app.view("ratingBar_passenger")).setRating(1);
        app.tap("button_save");
        invoice = app.server.ride(rideId).getAsJsonObject("invoice");
        assertTrue(invoice.get("paid").getAsBoolean());
        // The 45% chosen on screen is stored as the fraction 0.45.
        assertEquals(0.45, invoice.get("gratuity").getAsDouble(), 0.001);
        assertFalse(score.equals(app.server.ride(rideId).getAsJsonObject("driver").get("ratingScore").getAsString()));
        // After saving, the app returns to the map screen with no active ride shown.
        app.current(CreateRideActivity.class);
        assertTrue(app.view("activeRideView").getVisibility() != View.VISIBLE);
    }

    @Test
    public void savingWithoutARatingAsksForOne() {
        AppDriver app = Rides.rider();
        String rideId = endedRide(app);

        app.tap("button_save");
        assertEquals("Please rate your driver first.", app.text("content"));
        // Nothing is paid until a rating is given, and the summary stays open.
        assertFalse(app.server.ride(rideId).getAsJsonObject("invoice").get("paid").getAsBoolean());
        app.current(RideSummaryActivity.class);
    }

    private static String favoriteLabel(AppDriver app) {
        // The label is on the button inside the MaterialButtonLayout, not on the layout itself.
        return ((MaterialButtonLayout) app.view("favorite_button_layout")).getButton().getText().toString();
    }
}
