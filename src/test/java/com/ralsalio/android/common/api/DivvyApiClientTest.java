/*
 * Checks the Gson built by DivvyApiClient.buildGson against the JSON forms the backend uses for
 * dates and positions. It covers reading timestamps with milliseconds and either a Z or a numeric
 * zone offset. It covers reading a position from a two-number array or from a latitude/longitude
 * object. It also covers many parses running at once on several threads, and writing app values
 * back into the forms that reading accepts.
 */
package com.ralsalio.android.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsalio.android.common.model.Location;
import com.ralsalio.android.common.model.Ride;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class DivvyApiClientTest {

    /**
     * This is midnight of 1 May 2016 UTC (1462060800000 ms) plus 12 hours (43,200,000 ms). The
     * tests compare against getTime(), so they hold whatever the JVM's default zone is.
     */
    private static final long MAY_1_2016_NOON_UTC = 1462104000000L;

    @Test
    public void backendDatesAndPositionsAreRead() {
        Gson gson = DivvyApiClient.buildGson();
        Ride ride = gson.fromJson("{\"_id\":\"r1\",\"bookingTime\":\"2016-05-01T12:00:00.000Z\","
                + "\"invoice\":{\"issued\":\"2016-05-01T14:00:00.000+0200\"},"
                + "\"pickupLocation\":{\"latLng\":[51.5074,-0.1278]},"
                + "\"destination\":{\"latLng\":{\"latitude\":40.758,\"altitude\":3,\"longitude\":-73.9855}}}", Ride.class);
        assertEquals("r1", ride.getId());
        assertEquals(MAY_1_2016_NOON_UTC, ride.getBookingTime().getTime());
        // 14:00 at +0200 is 12:00 UTC, so this equals the booking time only if the offset is
        // applied rather than dropped.
        assertEquals(MAY_1_2016_NOON_UTC, ride.getInvoice().getIssued().getTime());
        assertEquals(new LatLng(51.5074, -0.1278), ride.getPickupLocation().getLatLng());
        // In the object form the fields are picked by name, so the altitude key between them is
        // skipped and does not shift the longitude.
        assertEquals(new LatLng(40.758, -73.9855), ride.getDestination().getLatLng());

        // No milliseconds, a missing coordinate or a 0.0 one: null, and no error.
        Ride partial = gson.fromJson("{\"bookingTime\":\"2016-05-01T12:00:00Z\","
                + "\"pickupLocation\":{\"latLng\":[51.5074]},\"destination\":{\"latLng\":[0.0,-0.1278]}}", Ride.class);
        // Without the ".000" part the pattern does not match, and the reader returns null instead
        // of throwing.
        assertNull(partial.getBookingTime());
        assertNull(partial.getPickupLocation().getLatLng());
        // A zero latitude is read as no position, the same as a one-element array.
        assertNull(partial.getDestination().getLatLng());

        // A JSON null position reads as null, and the fields after it still read.
        Ride nulls = gson.fromJson("{\"pickupLocation\":{\"latLng\":null,\"address\":\"A\"},\"_id\":\"r2\"}", Ride.class);
        assertNull(nulls.getPickupLocation().getLatLng());
        assertEquals("A", nulls.getPickupLocation().getAddress());
        // The JSON null must be consumed so the reader stays aligned; otherwise address and _id
        // after it would fail to parse.
        assertEquals("r2", nulls.getId());
    }

    @Test
    public void datesReadOnSeveralThreadsAtOnceStayRight() throws Exception {
        Gson gson = DivvyApiClient.buildGson();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<?>> readers = new ArrayList<>();
            for (int hour = 10; hour < 14; hour++) {
                String json = "{\"bookingTime\":\"2016-05-01T" + hour + ":00:00.000Z\"}";
                // Each hour gets its own expected instant. For example, hour 10 gives
                // 1462104000000 - 2 * 3,600,000 = 1462096800000.
                long expected = MAY_1_2016_NOON_UTC + (hour - 12) * 3600000L;
                readers.add(pool.submit(() -> {
                    // With 2000 parses per thread the reads interleave heavily, so any parse state
                    // shared between threads would show up as a wrong instant or an exception.
                    for (int i = 0; i < 2000; i++) {
                        assertEquals(expected, gson.fromJson(json, Ride.class).getBookingTime().getTime());
                    }
                    return null;
                }));
            }
            for (Future<?> reader : readers) {
                // get() rethrows a failed assertion from a worker, wrapped in an
                // ExecutionException, so it fails this test.
                reader.get();
            }
        } finally {
            // This runs in finally so the pool's threads are stopped even when a reader failed.
            pool.shutdownNow();
        }
    }

    @Test
    public void appDatesAndPositionsAreWrittenInTheFormTheBackendReads() {
        Gson gson = DivvyApiClient.buildGson();
        Ride ride = new Ride();
        ride.setBookingTime(new java.util.Date(MAY_1_2016_NOON_UTC));
        ride.setPickupLocation(new Location(null, new LatLng(51.5074, -0.1278), "A"));
        ride.setDestination(new Location(null, new LatLng(0.0, -0.1278), "B"));

        JsonObject json = gson.toJsonTree(ride).getAsJsonObject();
        String bookingTime = json.get("bookingTime").getAsString();
        // The date is written in the JVM's local zone, so the day (01 or 02), the hour and the
        // offset vary with the zone. The milliseconds and the four-digit offset are fixed, which
        // is the form the reader requires.
        assertTrue(bookingTime, bookingTime.matches("2016-05-0[12]T\\d\\d:\\d\\d:00\\.000[+-]\\d{4}"));
        // Reading the written tree back gives the same instant, whatever local offset was written.
        assertEquals(MAY_1_2016_NOON_UTC, gson.fromJson(json, Ride.class).getBookingTime().getTime());
        assertEquals("[51.5074,-0.1278]", json.getAsJsonObject("pickupLocation").get("latLng").toString());
        // A position with latitude 0.0 is written as an empty array, which reads back as null.
        assertEquals("[]", json.getAsJsonObject("destination").get("latLng").toString());
    }
}
