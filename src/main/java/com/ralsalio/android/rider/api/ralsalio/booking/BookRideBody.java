/*
 * Carries a ride booking request whose fields are copied from a Ride when it is constructed.
 * Optional extras come from the ride's AdditionalInfo, and the referral code is supplied
 * separately by the caller.
 */
package com.ralsalio.android.rider.api.ralsalio.booking;

import com.ralsalio.android.common.model.Location;
import com.ralsalio.android.common.model.Ride;

import java.util.Date;

public class BookRideBody {
    public String rideType;
    public String rideTier;

    public String bookingType;
    public Date bookingTime;

    public Location pickupLocation;
    public Location destination;

    public int numberOfRiders;

    public int baggage;
    public boolean wheelchair;
    public String note;

    public String referralCode;

    /**
     * Leaves referralCode null, so the booking carries no referral.
     */
    public BookRideBody(Ride ride) {
        this(ride, null);
    }

    /**
     * The ride must have a non-null ride tier, because only the tier's code is stored, not the
     * tier object.
     */
    public BookRideBody(Ride ride, String referralCode) {
        this.rideType = ride.getRideType();
        this.rideTier = ride.getRideTier().getCode();
        this.bookingType = ride.getBookingType();
        this.bookingTime = ride.getBookingTime();
        this.pickupLocation = ride.getPickupLocation();
        this.destination = ride.getDestination();
        this.numberOfRiders = ride.getNumberOfRiders();
        this.referralCode = referralCode;

        Ride.AdditionalInfo additionalInfo = ride.getAdditionalInfo();
        // When the ride has no AdditionalInfo, baggage stays 0, wheelchair stays false and note
        // stays null, which are the Java field defaults.
        if (additionalInfo != null) {
            this.baggage = additionalInfo.getBaggage();
            this.note = additionalInfo.getNote();
            this.wheelchair = additionalInfo.isWheelchair();
        }
    }



}
