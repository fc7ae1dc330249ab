package com.ralsalio.android.rider.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyApiClient;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActiveRideTest.CoordinatesGeocoder.class)
public class ActiveRideTest {

    /** Android's geocoder on this host: a position's address is its coordinates. */
    @Implements(Geocoder.class)
    public static class CoordinatesGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "%.4f %.4f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    @Test
    public void acceptedRideShowsTheActiveRideAndFollowsTheDriver() {
        AppDriver app = Rides.rider();
        String rideId = Rides.accepted(app);
        String driverId = app.server.ride(rideId).getAsJsonObject("driver").get("_id").getAsString();
        app.start();

        CreateRideActivity screen = app.current(CreateRideActivity.class);
        assertEquals(View.VISIBLE, app.view("activeRideView").getVisibility());
        assertEquals(Rides.DRIVER, text(app, "textView_driverName"));
        assertEquals("Your driver is on the way", text(app, "textView_rideState"));
        assertEquals("British Museum", text(app, "textView_destination"));
        assertEquals("Driver's location", text(app, "locationWidget_title"));
        assertTrue(waitForMarker(app, screen, new LatLng(51.5194, -0.1270), true));
        assertTrue(waitForMarker(app, screen, new LatLng(51.5101, -0.1340), false));
        assertEquals("51.5101 -0.1340", text(app, "locationWidget_address"));

        app.server.moveDriver(driverId, 51.5090, -0.1300);
        assertTrue(waitForMarker(app, screen, new LatLng(51.5090, -0.1300), false));
        assertEquals("51.5090 -0.1300", text(app, "locationWidget_address"));
    }

    @Test
    public void ridePushesChangeTheScreen() {
        AppDriver app = Rides.rider();
        JsonObject requested = Rides.book(app, "private", null);
        // Stored as CreateRideActivity stores a ride that RequestRideActivity booked: the screen waits for a driver.
        Graph.currentLocalStorage().save("CurrentRide", DivvyApiClient.buildGson().fromJson(requested, Ride.class));
        app.start();
        assertEquals(View.VISIBLE, app.view("buttonCancelRideRequest").getVisibility());

        app.server.noDriver(requested.get("_id").getAsString());
        app.deliverPushes();
        app.later(0.3);
        assertEquals("No driver found", text(app, "title"));
        app.tap("buttonDefaultPositive");
        assertEquals("Set pickup", text(app, "button_action"));

        String rideId = Rides.accepted(app);
        app.deliverPushes();
        assertEquals(View.VISIBLE, app.current(CreateRideActivity.class).findViewById(R.id.activeRideView).getVisibility());
        assertEquals("Your driver is on the way", text(app, "textView_rideState"));
        app.server.driverArrived(rideId);
        app.deliverPushes();
        assertEquals("Your driver has arrived", text(app, "textView_rideState"));
        app.server.startRide(rideId);
        app.deliverPushes();
        assertEquals("Your ride has started", text(app, "textView_rideState"));
        assertEquals("Your location", text(app, "locationWidget_title"));
        app.at(51.5150, -0.1290).settle();
        assertEquals("51.5150 -0.1290", text(app, "locationWidget_address"));
    }

    @Test
    public void slidingCancelsTheActiveRide() {
        AppDriver app = Rides.rider();
        String rideId = Rides.accepted(app);
        app.start();

        app.slide("slideButton_cancelRide");
        assertEquals(10, app.server.ride(rideId).get("state").getAsInt());
        assertTrue(app.view("activeRideView").getVisibility() != View.VISIBLE);
        assertEquals("Set pickup", text(app, "button_action"));
    }

    @Test
    public void refusedCancelShowsTheErrorAndResetsTheSlider() {
        AppDriver app = Rides.rider();
        String rideId = Rides.accepted(app);
        app.server.startRide(rideId);
        app.start();

        app.slide("slideButton_cancelRide");
        assertEquals("The ride is in state 4", text(app, "content"));
        assertEquals(4, app.server.ride(rideId).get("state").getAsInt());
        app.tap("buttonDefaultPositive");
        View slideButton = app.view("slideButton_cancelRide");
        SeekBar slider = (SeekBar) ((android.view.ViewGroup) slideButton).getChildAt(1);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(0, slider.getProgress());
    }

    static String text(AppDriver app, String idName) {
        return ((TextView) app.view(idName)).getText().toString();
    }

    /** Waits (the driver's position is polled every 10 s) until the map shows the destination or a driver pin there. */
    private static boolean waitForMarker(AppDriver app, CreateRideActivity screen, LatLng position, boolean destination) {
        long deadline = System.currentTimeMillis() + 15000;
        do {
            for (Marker marker : screen.googleMap.getMarkers()) {
                if (marker.getPosition().equals(position)
                        && (destination ? marker.getIcon().getResourceId() == R.drawable.to_black
                        : marker.getIcon().getBitmap() != null)) {
                    return true;
                }
            }
            app.settle();
        } while (System.currentTimeMillis() < deadline);
        return false;
    }
}
