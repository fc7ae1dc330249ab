package com.ralsalio.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsalio.android.common.model.Driver;
import com.ralsalio.android.common.model.Invoice;
import com.ralsalio.android.common.model.Ride;

/**
 * The rider's ride in progress: {"rideInfo": Ride, "driverInfo": Driver, "invoiceInfo": Invoice}.
 * Any of the three may be null, e.g. when no ride is active.
 */
public class ActiveRideState implements Parcelable {

    private Ride rideInfo;
    private Driver driverInfo;
    private Invoice invoiceInfo;

    public ActiveRideState() {
    }

    public Ride getRideInfo() {
        return rideInfo;
    }

    public void setRideInfo(Ride rideInfo) {
        this.rideInfo = rideInfo;
    }

    public Driver getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(Driver driverInfo) {
        this.driverInfo = driverInfo;
    }

    public Invoice getInvoiceInfo() {
        return invoiceInfo;
    }

    public void setInvoiceInfo(Invoice invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Write order must match the read order in ActiveRideState(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null parts are written as a null marker and read back as null.
        dest.writeParcelable(this.rideInfo, flags);
        dest.writeParcelable(this.driverInfo, flags);
        dest.writeParcelable(this.invoiceInfo, flags);
    }

    protected ActiveRideState(Parcel in) {
        this.rideInfo = in.readParcelable(Ride.class.getClassLoader());
        this.driverInfo = in.readParcelable(Driver.class.getClassLoader());
        this.invoiceInfo = in.readParcelable(Invoice.class.getClassLoader());
    }

    public static final Creator<ActiveRideState> CREATOR = new Creator<ActiveRideState>() {
        public ActiveRideState createFromParcel(Parcel source) {
            return new ActiveRideState(source);
        }

        public ActiveRideState[] newArray(int size) {
            return new ActiveRideState[size];
        }
    };
}
