package com.ralsalio.android.rider.ride;

import static com.ralsalio.android.rider.ride.Rides.LAT;
import static com.ralsalio.android.rider.ride.Rides.LNG;
import static com.ralsalio.android.rider.ride.Rides.map;
import static com.ralsalio.android.rider.ride.Rides.moveMap;
import static com.ralsalio.android.rider.ride.Rides.text;
import static com.ralsalio.android.rider.ride.Rides.until;
import static com.ralsalio.android.rider.ride.Rides.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralsalio.android.rider.payment.AddPaymentActivity;
import com.ralsalio.android.run.AppDriver;
import com.ralsalio.android.run.DeviceGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateRideTest {

    @Test
    public void signedInStartOpensTheMapAtMyPositionWithTheDefaultCard() {
        AppDriver app = Rides.startInLondon(true);

        LatLng target = map(app).getCameraPosition().target;
        assertEquals(LAT, target.latitude, 1e-6);
        assertEquals(LNG, target.longitude, 1e-6);
        assertNotNull(withText(app, "4242"));
        assertTrue(app.call("GET", "/riders/profile", null, app.token).get("androidDeviceToken").getAsString()
                .startsWith(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getId() + ":"));
    }

    @Test
    public void movingTheMapSetsThePickupAndCentringReturnsToMyLocation() {
        AppDriver app = Rides.startInLondon(true);
        assertNotNull(withText(app, "Economy"));
        assertNotNull(withText(app, "Premium"));

        DeviceGeocoder.answer(Rides.address("Strand"));
        moveMap(app, 51.5105, -0.1200);
        assertEquals("Strand", text(app, "locationWidget_address"));

        app.tap("locationWidget_iconEnd");
        assertEquals(LAT, map(app).getCameraPosition().target.latitude, 1e-6);
        assertEquals(LNG, map(app).getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void nearbyDriversShowInTheTierColourAndSwitchWithTheTier() {
        AppDriver app = Rides.startInLondon(true);
        GoogleMap map = map(app);
        until(app, () -> map.getMarkers().size() == 2);
        for (Marker driver : map.getMarkers()) {
            assertEquals(0xFF3C98D6, colour(driver));
        }

        withText(app, "Premium").performClick();
        until(app, () -> map.getMarkers().size() == 1);
        assertEquals(51.5136, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(0xFF212121, colour(map.getMarkers().get(0)));
    }

    @Test
    public void noRegionHereHidesTheTiersTheCardAndThePickupButton() {
        AppDriver app = Rides.startInLondon(true);

        moveMap(app, 48.8566, 2.3522);
        app.later(1);

        assertNotNull(withText(app, "No ride types here"));
        assertNull(withText(app, "Economy"));
        assertNull(withText(app, "4242"));
        assertEquals(View.GONE, app.view("button_action").getVisibility());
        assertEquals("Your location", text(app, "locationWidget_address"));
    }

    @Test
    public void confirmingPickupAndDestinationWithoutACardAsksForOneFirst() {
        AppDriver app = Rides.startInLondon(false);

        Rides.requestRide(app, "Ride now");
        app.current(AddPaymentActivity.class);
        app.type("editText_cardNumber", "4242424242424242");
        app.type("editText_cardExpiry", "12/30");
        app.type("editText_cardCvc", "123");
        app.tap("button_addCard");
        app.later(1);

        app.current(RequestRideActivity.class);
        assertEquals("Now", text(app, "textView_now"));
        assertEquals(1, app.call("GET", "/riders/payments/list", null, app.token).getAsJsonObject("methods")
                .getAsJsonArray("data").size());
    }

    /** The colour of the pin body beside the "D". */
    private static int colour(Marker marker) {
        Bitmap icon = marker.getIcon().getBitmap();
        return icon.getPixel(icon.getWidth() / 4, icon.getHeight() / 4);
    }
}
