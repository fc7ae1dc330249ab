package com.ralsalio.android.rider.api.ralsalio.booking;

import com.ralsalio.android.common.model.Location;

/**
 * Body of the quote request; the field names match those of BookRideBody, and rideTier holds
 * the tier's code.
 */
public class QuoteRideBody {
    public Location pickupLocation;
    public Location destination;

    public String rideType;
    public String rideTier;

    public int numberOfRiders;

    public QuoteRideBody(Location pickupLocation, Location destination, String rideType,
                         String rideTier, int numberOfRiders) {
        this.pickupLocation = pickupLocation;
        this.destination = destination;
        this.rideType = rideType;
        this.rideTier = rideTier;
        this.numberOfRiders = numberOfRiders;
    }
}
