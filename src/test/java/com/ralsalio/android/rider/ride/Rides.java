package com.ralsalio.android.rider.ride;

import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.ralsalio.android.run.AppDriver;
import com.ralsalio.android.run.DeviceGeocoder;

import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Steps the ride tests share: a signed-in rider on the map in London, map moves, views found by text; rides booked
 * as the app's booking call sends them.
 */
final class Rides {
    static final double LAT = 51.5074;
    static final double LNG = -0.1278;
    /** The nearest economy driver to the pickup, who takes the rides of {@link #accepted}. */
    static final String DRIVER = "Amelia Hughes";

    private Rides() {
    }

    /** Starts the app for a signed-in rider (with or without a card) and waits until the pickup is set. */
    static AppDriver startInLondon(boolean withCard) {
        AppDriver app = new AppDriver();
        DeviceGeocoder.answer(address("1 Trafalgar Sq"));
        app.signedIn("alex@example.com", "secret123", "+15550100000");
        if (withCard) {
            app.withCard("4242424242424242");
        }
        app.at(LAT, LNG).start();
        until(app, () -> "1 Trafalgar Sq".equals(app.text("locationWidget_address")));
        return app;
    }

    /** A signed-in rider with a card, in London; the app is not started yet. */
    static AppDriver rider() {
        return new AppDriver().signedIn("ann@example.com", "secret123", "+447700900123")
                .withCard("4242424242424242").at(LAT, LNG);
    }

    /** Books an economy ride from Trafalgar Square to the British Museum: now, or at an ISO time; answers the ride. */
    static JsonObject book(AppDriver app, String rideType, String scheduledTime) {
        return app.call("POST", "/riders/bookings/book", "{\"rideType\":\"" + rideType + "\",\"rideTier\":\"economy\","
                + "\"bookingType\":\"" + (scheduledTime == null ? "immediate" : "scheduled\",\"bookingTime\":\"" + scheduledTime)
                + "\",\"numberOfRiders\":1,"
                + "\"pickupLocation\":{\"latLng\":[51.5074,-0.1278],\"address\":\"Trafalgar Square, London\"},"
                + "\"destination\":{\"latLng\":[51.5194,-0.1270],\"address\":\"British Museum, London\"}}", app.token)
                .getAsJsonObject("rideInfo");
    }

    /** Books a ride now that the nearest driver has accepted; answers its id. */
    static String accepted(AppDriver app) {
        String id = book(app, "private", null).get("_id").getAsString();
        app.server.acceptRide(id);
        return id;
    }

    static GoogleMap map(AppDriver app) {
        return app.current(CreateRideActivity.class).googleMap;
    }

    /** Moves the map as a rider's drag does and waits past the pin's one-second pause. */
    static void moveMap(AppDriver app, double lat, double lng) {
        map(app).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        app.later(1.5);
    }

    /** Confirms the pickup, drags the destination pin onto "Strand" and taps "Ride now" or "Schedule". */
    static void requestRide(AppDriver app, String bookingType) {
        app.tap("button_action");
        app.later(0.5);
        DeviceGeocoder.answer(address("Strand"));
        moveMap(app, 51.5105, -0.1200);
        withText(app, bookingType).performClick();
        app.later(1);
    }

    static Address address(String line) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, line);
        address.setAddressLine(1, "London");
        return address;
    }


    static void until(AppDriver app, BooleanSupplier condition) {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            app.later(0.5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The visible view showing exactly this text (in an open dialog first), or null. */
    static TextView withText(AppDriver app, String text) {
        return app.withText(text);
    }
}
