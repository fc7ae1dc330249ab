/*
 * Robolectric tests of the map screen where a rider chooses pickup, ride tier and destination.
 * `Rides` helpers start a signed-in rider in London, move the map camera, find views by text and
 * wait with `until`. `DeviceGeocoder` answers address lookups with whatever each test queues. The
 * tests check the start position and default card, pickup tracking and recentring, and driver pins
 * per tier. They also cover tier snapping on the slider, hiding everything outside a supported
 * region, and the destination step that comes before the request screen.
 */
package com.ralsalio.android.rider.ride;

import static com.ralsalio.android.rider.ride.Rides.LAT;
import static com.ralsalio.android.rider.ride.Rides.LNG;
import static com.ralsalio.android.rider.ride.Rides.map;
import static com.ralsalio.android.rider.ride.Rides.moveMap;
import static com.ralsalio.android.rider.ride.Rides.until;
import static com.ralsalio.android.rider.ride.Rides.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.ralsalio.android.common.api.DivvyApiClient;
import com.ralsalio.android.common.model.Region;
import com.ralsalio.android.run.AppDriver;
import com.ralsalio.android.run.DeviceGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class CreateRideTest {

    @Test
    public void signedInStartOpensTheMapAtMyPositionWithTheDefaultCard() {
        AppDriver app = Rides.startInLondon(true);

        LatLng target = map(app).getCameraPosition().target;
        assertEquals(LAT, target.latitude, 1e-6);
        assertEquals(LNG, target.longitude, 1e-6);
        assertNotNull(withText(app, "4242"));
        // The device token stored on the profile must begin with this install's InstanceID
        // followed by a colon; only that prefix is compared.
        assertTrue(app.call("GET", "/riders/profile", null, app.token).get("androidDeviceToken").getAsString()
                .startsWith(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getId() + ":"));
    }

    @Test
    public void movingTheMapSetsThePickupAndCentringReturnsToMyLocation() {
        AppDriver app = Rides.startInLondon(true);
        assertNotNull(withText(app, "Economy"));
        assertNotNull(withText(app, "Premium"));

        DeviceGeocoder.answer(Rides.address("Strand"));
        // A map move sets the pickup near the new centre; the 0.0025 degree tolerance allows for
        // it not landing exactly on the camera target.
        moveMap(app, 51.5105, -0.1200);
        assertEquals("Strand", app.text("locationWidget_address"));
        LatLng pickup = app.current(CreateRideActivity.class).currentRide.getPickupLocation().getLatLng();
        assertEquals(51.5105, pickup.latitude, 0.0025);
        assertEquals(-0.1200, pickup.longitude, 0.0025);

        // The recentre icon brings the camera back to the device position, `LAT`/`LNG`.
        app.tap("locationWidget_iconEnd");
        assertEquals(LAT, map(app).getCameraPosition().target.latitude, 1e-6);
        assertEquals(LNG, map(app).getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void nearbyDriversShowAsPinsAndSwitchWithTheTier() {
        AppDriver app = Rides.startInLondon(true);
        GoogleMap map = map(app);
        // Two pins for the default tier and one after switching to Premium, so the drivers shown
        // depend on the chosen tier.
        until(app, () -> map.getMarkers().size() == 2);
        assertTrue(map.getMarkers().stream().anyMatch(driver -> driver.getPosition().latitude == 51.5101));
        assertTrue(map.getMarkers().stream().allMatch(driver -> driver.getIcon().getBitmap() != null));

        withText(app, "Premium").performClick();
        until(app, () -> map.getMarkers().size() == 1);
        assertEquals(51.5136, map.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void theTierThumbSnapsToTheNearestTierAndANewRegionPutsItOnTheFirst() {
        AppDriver app = Rides.startInLondon(true);
        CreateRideActivity screen = app.current(CreateRideActivity.class);
        withText(app, "Premium").performClick();
        assertEquals("premium", screen.currentRide.getRideTier().getCode());

        DeviceGeocoder.answer(Rides.address("7th Ave"));
        // Moving into another region reloads its tiers; after a second the selection is back on
        // the first tier, economy.
        moveMap(app, 40.7580, -73.9855);
        app.later(1);
        assertEquals("economy", screen.currentRide.getRideTier().getCode());
        withText(app, "Premium").performClick();
        assertEquals("premium", screen.currentRide.getRideTier().getCode());

        // Four tiers stand at 0, 33, 66 and 100: the middle of the bar is nearest the third.
        screen.rideTierSelector.setRideTiers(DivvyApiClient.buildGson().fromJson("{\"_id\":\"r4\",\"availableTier\":["
                + "{\"_id\":\"t1\",\"code\":\"economy\",\"name\":\"Economy\"},"
                + "{\"_id\":\"t2\",\"code\":\"xl\",\"name\":\"XL\"},"
                + "{\"_id\":\"t3\",\"code\":\"premium\",\"name\":\"Premium\"},"
                + "{\"_id\":\"t4\",\"code\":\"van\",\"name\":\"Van\"}]}", Region.class));
        // Settling first lays out the new tiers so the bar has a width for `dragThumb`.
        app.settle();
        SeekBar bar = (SeekBar) app.view("seek_bar");
        // Releasing at half the bar means progress 50, which is 17 from 33 and 16 from 66, so the
        // thumb snaps to 66 and the premium tier.
        dragThumb(bar, 0.5f);
        app.settle();
        assertEquals(66, bar.getProgress());
        assertEquals("premium", screen.currentRide.getRideTier().getCode());
    }

    @Test
    public void noRegionHereHidesTheTiersTheCardAndThePickupButton() {
        // Built by hand so the rider starts outside any region; `later(2.5)` lets the region
        // lookup finish.
        AppDriver app = new AppDriver();
        DeviceGeocoder.answer(Rides.address("1 Trafalgar Sq"));
        app.signedIn("alex@example.com", "secret123", "+15550100000").withCard("4242424242424242")
                .at(48.8566, 2.3522).start().later(2.5);
        assertEquals(View.GONE, app.view("button_action").getVisibility());
        assertNull(withText(app, "Economy"));
        assertNull(withText(app, "4242"));
        // The queued Trafalgar Sq answer is not used here: without a region the widget keeps its
        // fallback text until the map enters London.
        assertEquals("Your location", app.text("locationWidget_address"));

        moveMap(app, LAT, LNG);
        app.later(1);
        assertEquals(View.VISIBLE, app.view("button_action").getVisibility());
        assertEquals("1 Trafalgar Sq", app.text("locationWidget_address"));

        // Leaving the region again hides the card and the button and shows the no-tiers notice in
        // place of the tiers.
        moveMap(app, 48.8566, 2.3522);
        app.later(1);
        assertNotNull(withText(app, "No ride types here"));
        assertNull(withText(app, "4242"));
        assertEquals(View.GONE, app.view("button_action").getVisibility());
        assertEquals("Your location", app.text("locationWidget_address"));
    }

    @Test
    public void confirmingThePickupAsksForADestinationBeforeTheRequest() {
        AppDriver app = Rides.startInLondon(true);

        // Confirming the pickup stays on the map screen and asks for a destination before moving
        // on.
        app.tap("button_action");
        app.later(0.5);
        withText(app, "Ride now").performClick();
        app.later(0.5);
        app.current(CreateRideActivity.class);
        assertNotNull(withText(app, "Destination"));

        DeviceGeocoder.answer(Rides.address("Strand"));
        moveMap(app, 51.5105, -0.1200);
        // The pickup address stays fixed while the map now picks the destination, shown as Strand
        // in its own row.
        assertEquals("1 Trafalgar Sq", app.text("locationWidget_address"));
        assertNotNull(withText(app, "Strand"));
        withText(app, "Ride now").performClick();
        app.later(0.5);

        app.current(RequestRideActivity.class);
        assertEquals("Now", app.text("textView_now"));
    }

    /** Drags the bar's thumb with a finger to this fraction of the bar and lets go. */
    private static void dragThumb(SeekBar bar, float fraction) {
        // Track width excludes padding. `from` is the thumb's current x, so with progress 0 the
        // finger lands right at the left padding. Down, move and up are then sent 50 ms apart
        // across the vertical middle.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + width * fraction;
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, to, y, 0));
    }
}
