/*
 * Response to a ride booking, adding the booked Ride to the fields inherited from
 * DivvyDefaultResponse.
 */
package com.ralsalio.android.rider.api.ralsalio.booking;

import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.model.Ride;

public class BookRideResponse extends DivvyDefaultResponse{

    public Ride rideInfo;

    public Ride getRideInfo() {
        return rideInfo;
    }

    public void setRideInfo(Ride rideInfo) {
        this.rideInfo = rideInfo;
    }

}
