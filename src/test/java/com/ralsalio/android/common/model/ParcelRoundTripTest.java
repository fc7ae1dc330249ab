/*
 * Checks that a fully populated Ride and a Card survive being put into an Intent, flattened into a
 * Parcel and read back. Original and copy are compared by their Gson JSON, so every serialized
 * field is compared at once. A new Ride.newCurrentRide() is also sent, to check that its defaults
 * cross.
 */
package com.ralsalio.android.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;
import com.ralsalio.android.common.api.DivvyApiClient;
import com.ralsalio.android.rider.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    @Test
    public void rideAndCardSurviveAnIntent() {
        Gson gson = DivvyApiClient.buildGson();
        // The JSON fills the tier, both locations, the extra info, the rider with a bookmark, the
        // driver and the invoice, so a field left out of the parcel code would show up as a JSON
        // difference. The destination has no latLng, so a null position must cross too.
        Ride ride = gson.fromJson("{\"_id\":\"r1\",\"rideType\":\"shared\",\"bookingType\":\"scheduled\","
                + "\"bookingTime\":\"2016-05-01T12:00:00.000Z\",\"numberOfRiders\":2,\"state\":4,\"calculatedPath\":\"_p~iF~ps|U\","
                + "\"rideTier\":{\"_id\":\"t1\",\"code\":\"X\",\"name\":\"Executive\",\"color\":-16776961,\"maximumCapacity\":4},"
                + "\"pickupLocation\":{\"placeId\":\"p1\",\"latLng\":[51.5074,-0.1278],\"address\":\"1 Strand, London\"},"
                + "\"destination\":{\"placeId\":\"p2\",\"address\":\"Soho\"},"
                + "\"additionalInfo\":{\"baggage\":2,\"note\":\"gate 3\",\"wheelchair\":true},"
                + "\"rider\":{\"_id\":\"u1\",\"email\":\"a@b.co\",\"age\":30,\"bookmarks\":{\"home\":{\"address\":\"Home\"}},\"fullName\":{\"firstName\":\"Ann\"}},"
                + "\"driver\":{\"_id\":\"d1\",\"fullName\":{\"firstName\":\"Bo\"},\"ratingScore\":\"4.5\"},"
                + "\"invoice\":{\"_id\":\"i1\",\"total\":12.5,\"isPaired\":true,\"issued\":\"2016-05-01T13:00:00.000Z\"}}", Ride.class);
        Card card = gson.fromJson("{\"id\":\"card_1\",\"brand\":\"Visa\",\"last4\":\"4242\"}", Card.class);
        // This flag is set outside the JSON, so the comparison also covers a field the parse did
        // not fill.
        card.setIsDefault(true);

        Intent intent = new Intent().putExtra("ride", ride).putExtra("newRide", Ride.newCurrentRide()).putExtra("card", card);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to 0 is required; without it the read would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The Bundle unparcels extras lazily on the first get, so the app's class loader is set
        // first to find Ride and Card.
        received.setExtrasClassLoader(Ride.class.getClassLoader());

        Ride rideCopy = received.getParcelableExtra("ride");
        assertEquals(gson.toJson(ride), gson.toJson(rideCopy));
        Ride newRide = received.getParcelableExtra("newRide");
        // A new ride crosses with state -1 and no booking time.
        assertEquals(-1, newRide.getState());
        assertNull(newRide.getBookingTime());
        Card cardCopy = received.getParcelableExtra("card");
        assertEquals(gson.toJson(card), gson.toJson(cardCopy));
    }
}
