package com.ralsalio.android.rider.ride;

import com.google.gson.JsonObject;
import com.ralsalio.android.run.AppDriver;

/** Sets up the rides of the ride-screen tests: a signed-in rider with a card, and bookings as the app's booking call sends them. */
final class Rides {
    static final String DRIVER = "Amelia Hughes";

    private Rides() {
    }

    /** A signed-in rider with a card, in London. */
    static AppDriver rider() {
        return new AppDriver().signedIn("ann@example.com", "secret123", "+447700900123")
                .withCard("4242424242424242").at(51.5074, -0.1278);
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
}
