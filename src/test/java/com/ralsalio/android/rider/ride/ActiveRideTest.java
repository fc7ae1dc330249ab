/*
 * Robolectric tests of the active-ride view on the map screen, with `DeviceGeocoder` shadowing
 * address lookups so each lookup returns the answer queued by the test. `Rides` helpers create the
 * rider and an accepted ride on the server, either before `app.start` or while the app runs. The
 * server then moves the driver or changes the ride state, and `deliverPushes` hands the resulting
 * pushes to the app. Changes that arrive asynchronously are awaited with `until`. The cancel tests
 * drive the slide button and compare the server's stored state with what the screen shows.
 */
package com.ralsalio.android.rider.ride;

import static com.ralsalio.android.rider.ride.Rides.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralsalio.android.common.R;
import com.ralsalio.android.run.AppDriver;
import com.ralsalio.android.run.DeviceGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ActiveRideTest {

    @Test
    public void acceptedRideShowsTheActiveRideAndFollowsTheDriver() {
        // The ride is accepted on the server before `start`, so the map screen must show the
        // active ride as soon as it opens.
        AppDriver app = Rides.rider();
        String rideId = Rides.accepted(app);
        String driverId = app.server.ride(rideId).getAsJsonObject("driver").get("_id").getAsString();
        // Queued before launch so the first lookup of the driver's position answers Whitcomb St.
        DeviceGeocoder.answer(Rides.address("Whitcomb St"));
        app.start();

        CreateRideActivity screen = app.current(CreateRideActivity.class);
        assertEquals(View.VISIBLE, app.view("activeRideView").getVisibility());
        assertFalse(app.view("button_action").isShown());
        assertEquals(Rides.DRIVER, app.text("textView_driverName"));
        assertEquals("Your driver is on the way", app.text("textView_rideState"));
        assertEquals("British Museum", app.text("textView_destination"));
        assertEquals("Driver's location", app.text("locationWidget_title"));
        // The destination pin is already present at start; the driver pin and its address appear
        // later, so they are awaited.
        assertTrue(hasMarker(screen, new LatLng(51.5194, -0.1270), true));
        until(app, () -> hasMarker(screen, new LatLng(51.5101, -0.1340), false));
        until(app, () -> "Whitcomb St".equals(app.text("locationWidget_address")));

        // The driver's position is polled every 10 s.
        DeviceGeocoder.answer(Rides.address("Leicester Sq"));
        app.server.moveDriver(driverId, 51.5090, -0.1300);
        until(app, () -> hasMarker(screen, new LatLng(51.5090, -0.1300), false));
        until(app, () -> "Leicester Sq".equals(app.text("locationWidget_address")));
    }

    @Test
    public void ridePushesChangeTheScreen() {
        AppDriver app = Rides.startInLondon(true);
        Rides.requestRide(app, "Ride now");
        app.tap("buttonNext");
        app.tap("buttonConfirmRequest");
        // Gives the request time to complete so the cancel-request button is visible.
        app.later(0.5);
        assertEquals(View.VISIBLE, app.view("buttonCancelRideRequest").getVisibility());

        // Server-side state changes reach the app only once `deliverPushes` runs; `later(0.3)`
        // then lets the dialog appear.
        app.server.noDriver(app.server.lastRideId());
        app.deliverPushes();
        app.later(0.3);
        assertEquals("No driver found", app.text("title"));
        app.tap("buttonDefaultPositive");
        assertEquals("Set pickup", app.text("button_action"));

        // Accepting while the app runs, unlike the first test, so the active view must appear from
        // the push alone.
        String rideId = Rides.accepted(app);
        app.deliverPushes();
        assertEquals(View.VISIBLE, app.current(CreateRideActivity.class).findViewById(R.id.activeRideView).getVisibility());
        assertEquals("Your driver is on the way", app.text("textView_rideState"));
        app.server.driverArrived(rideId);
        app.deliverPushes();
        assertEquals("Your driver has arrived", app.text("textView_rideState"));
        app.server.startRide(rideId);
        app.deliverPushes();
        assertEquals("Your ride has started", app.text("textView_rideState"));
        // Once the ride starts, the location widget follows the rider rather than the driver, so
        // moving the device updates its address.
        assertEquals("Your location", app.text("locationWidget_title"));
        DeviceGeocoder.answer(Rides.address("Gower St"));
        app.at(51.5150, -0.1290);
        until(app, () -> "Gower St".equals(app.text("locationWidget_address")));
    }

    @Test
    public void slidingCancelsTheActiveRide() {
        AppDriver app = Rides.rider();
        String rideId = Rides.accepted(app);
        app.start();

        app.slide("slideButton_cancelRide");
        // The server's stored state for the ride must change to 10 after the slide.
        assertEquals(10, app.server.ride(rideId).get("state").getAsInt());
        assertTrue(app.view("activeRideView").getVisibility() != View.VISIBLE);
        assertEquals("Set pickup", app.text("button_action"));
    }

    @Test
    public void refusedCancelShowsTheErrorAndResetsTheSlider() {
        AppDriver app = Rides.rider();
        String rideId = Rides.accepted(app);
        // The ride is started before launch, so the server refuses the cancel: its state stays 4
        // and the error names that state.
        app.server.startRide(rideId);
        app.start();

        app.slide("slideButton_cancelRide");
        assertEquals("The ride is in state 4", app.text("content"));
        assertEquals(4, app.server.ride(rideId).get("state").getAsInt());
        app.tap("buttonDefaultPositive");
        View slideButton = app.view("slideButton_cancelRide");
        // The slider is the slide button's second child; after the error it must be visible again
        // and reset to 0 so the rider can retry.
        SeekBar slider = (SeekBar) ((android.view.ViewGroup) slideButton).getChildAt(1);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(0, slider.getProgress());
    }

    /** Whether the map shows the destination marker, or a driver pin, at this position. */
    private static boolean hasMarker(CreateRideActivity screen, LatLng position, boolean destination) {
        // Positions must match exactly, since `LatLng.equals` compares the doubles. The
        // destination pin is recognized by its drawable resource and a driver pin by having a
        // bitmap icon.
        for (Marker marker : screen.googleMap.getMarkers()) {
            if (marker.getPosition().equals(position) && (destination
                    ? marker.getIcon().getResourceId() == R.drawable.to_black : marker.getIcon().getBitmap() != null)) {
                return true;
            }
        }
        return false;
    }
}
