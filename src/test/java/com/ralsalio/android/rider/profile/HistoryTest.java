/*
 * Tests the ride history screen under Robolectric. A rider with no rides sees the empty message. A
 * ride booked, run and paid through the API appears as a row with its destination and a static-map
 * URL, and tapping the row opens RideDetailsActivity with that ride. The map URL is checked under
 * a German default locale. This shows the coordinates are written with dots whatever decimal
 * separator the locale uses.
 */
package com.ralsalio.android.rider.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.rider.ride.RideDetailsActivity;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void noPastRidesShowsTheEmptyMessage() {
        AppDriver app = new AppDriver().signedIn("sam@example.com", "secret12", "2015550100").at(51.5074, -0.1278).start();
        app.menu("nav_history");
        app.current(HistoryActivity.class);
        assertEquals(View.VISIBLE, app.view("textView_emptyMessage").getVisibility());
        // The visible text must be the label_no_history string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.label_no_history), app.text("textView_emptyMessage"));
    }

    @Test
    public void aPastRideOpensItsDetails() {
        AppDriver app = new AppDriver().signedIn("sam@example.com", "secret12", "2015550100").withCard("4242424242424242");
        // Books the ride straight through the API and keeps rideInfo._id for the later steps.
        String rideId = app.call("POST", "/riders/bookings/book", "{\"rideType\":\"private\",\"rideTier\":\"economy\","
                + "\"bookingType\":\"immediate\",\"numberOfRiders\":1,"
                + "\"pickupLocation\":{\"name\":\"Trafalgar Square\",\"address\":\"Trafalgar Square, London\",\"latLng\":[51.508,-0.128]},"
                + "\"destination\":{\"name\":\"Tower Bridge\",\"address\":\"Tower Bridge, London\",\"latLng\":[51.5055,-0.0754]}}",
                app.token).getAsJsonObject("rideInfo").get("_id").getAsString();
        // Moves the ride through accept, arrival, start and end, then pays its invoice with no
        // gratuity. After this the ride is finished and paid before the app starts.
        app.server.acceptRide(rideId);
        app.server.driverArrived(rideId);
        app.server.startRide(rideId);
        app.server.endRide(rideId);
        app.call("POST", "/riders/payments/payInvoice/" + app.server.ride(rideId).getAsJsonObject("invoice").get("_id").getAsString(),
                "{\"gratuity\":0}", app.token);
        // The app starts only after the ride is complete, so the history it loads includes it.
        app.at(51.5074, -0.1278).start();
        // A device locale that writes decimal commas: the row's static map still gets points.
        Locale locale = Locale.getDefault();
        // The locale is changed only while the history screen opens and is restored in finally,
        // even if opening fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            app.menu("nav_history");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(View.GONE, app.view("textView_emptyMessage").getVisibility());
        assertEquals("Tower Bridge, London", app.text("textView_to"));
        // The map URL is read from the model field of the image view's tag.
        String mapUrl = ReflectionHelpers.getField(app.view("imageView_map").getTag(), "model");
        // Both points are expected with ten decimals and dots: for example, 51.508 is written as
        // 51.5080000000.
        assertTrue(mapUrl, mapUrl.contains("|51.5080000000,-0.1280000000&markers=color:black|51.5055000000,-0.0754000000&"));

        app.tapRow("recyclerView_ridesList", 0);
        // The ride passed under the ArgsRide extra must be the booked one.
        assertEquals(rideId, app.current(RideDetailsActivity.class).getIntent().<Ride>getParcelableExtra("ArgsRide").getId());
        assertEquals("Tower Bridge, London", app.text("textView_to"));
    }

}
