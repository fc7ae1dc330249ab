package com.ralsalio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Entity class for Ride
 * <p>
 * State values: -1 a new ride being put together on this device, 0 requested, 1 driver on the
 * way, 2 driver arrived, 3 tracking the driver, 4 started, 5 following the device's own position,
 * 9 ended.
 */
public class Ride implements Parcelable {

    /**
     * Gson maps the JSON key "_id" onto this field.
     */
    @SerializedName("_id")
    private String id;

    /**
     * "private" or "shared".
     */
    private String rideType;
    private RideTier rideTier;
    /**
     * "immediate" or "scheduled".
     */
    private String bookingType;
    /**
     * The scheduled pickup time; null for an immediate booking.
     */
    private Date bookingTime;
    private Location pickupLocation;
    private Location destination;
    private int numberOfRiders;
    private AdditionalInfo additionalInfo;
    private int state;
    /**
     * The route from pickup to destination as an encoded polyline.
     */
    private String calculatedPath;
    private Rider rider;
    private Driver driver;
    private Invoice invoice;

    public Ride() {
    }

    /**
     * A fresh ride for this device to fill in, in state -1, with no tier, places or id yet.
     */
    public static Ride newCurrentRide() {
        Ride ride = new Ride();
        ride.state = -1;
        return ride;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRideType() {
        return rideType;
    }

    public void setRideType(String rideType) {
        this.rideType = rideType;
    }

    public RideTier getRideTier() {
        return rideTier;
    }

    public void setRideTier(RideTier rideTier) {
        this.rideTier = rideTier;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public Date getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(Date bookingTime) {
        this.bookingTime = bookingTime;
    }

    public Location getPickupLocation() {
        return pickupLocation;
    }

    public void setPickupLocation(Location pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public Location getDestination() {
        return destination;
    }

    public void setDestination(Location destination) {
        this.destination = destination;
    }

    public int getNumberOfRiders() {
        return numberOfRiders;
    }

    public void setNumberOfRiders(int numberOfRiders) {
        this.numberOfRiders = numberOfRiders;
    }

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(AdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCalculatedPath() {
        return calculatedPath;
    }

    public void setCalculatedPath(String calculatedPath) {
        this.calculatedPath = calculatedPath;
    }

    public Rider getRider() {
        return rider;
    }

    public Driver getDriver() {
        return driver;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    /**
     * True once the ride reached state 9.
     */
    public boolean isEnded() {
        return state == 9;
    }

    /**
     * True when the ride's invoice says it was shared with another rider; false without an
     * invoice or without that flag.
     */
    public boolean isPaired() {
        return invoice != null && Boolean.TRUE.equals(invoice.isPaired());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Write order must match the read order in Ride(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.rideType);
        // Null nested objects are written as a null marker and read back as null.
        dest.writeParcelable(this.rideTier, flags);
        dest.writeString(this.bookingType);
        // -1 stands for a missing booking time and is turned back into null on reading.
        dest.writeLong(bookingTime != null ? bookingTime.getTime() : -1);
        dest.writeParcelable(this.pickupLocation, flags);
        dest.writeParcelable(this.destination, flags);
        dest.writeInt(this.numberOfRiders);
        dest.writeParcelable(this.additionalInfo, flags);
        dest.writeInt(this.state);
        dest.writeString(this.calculatedPath);
        dest.writeParcelable(this.rider, flags);
        dest.writeParcelable(this.driver, flags);
        dest.writeParcelable(this.invoice, flags);
    }

    protected Ride(Parcel in) {
        this.id = in.readString();
        this.rideType = in.readString();
        this.rideTier = in.readParcelable(RideTier.class.getClassLoader());
        this.bookingType = in.readString();
        long tmpBookingTime = in.readLong();
        this.bookingTime = tmpBookingTime == -1 ? null : new Date(tmpBookingTime);
        this.pickupLocation = in.readParcelable(Location.class.getClassLoader());
        this.destination = in.readParcelable(Location.class.getClassLoader());
        this.numberOfRiders = in.readInt();
        this.additionalInfo = in.readParcelable(AdditionalInfo.class.getClassLoader());
        this.state = in.readInt();
        this.calculatedPath = in.readString();
        this.rider = in.readParcelable(Rider.class.getClassLoader());
        this.driver = in.readParcelable(Driver.class.getClassLoader());
        this.invoice = in.readParcelable(Invoice.class.getClassLoader());
    }

    public static final Creator<Ride> CREATOR = new Creator<Ride>() {
        public Ride createFromParcel(Parcel source) {
            return new Ride(source);
        }

        public Ride[] newArray(int size) {
            return new Ride[size];
        }
    };

    /**
     * What the rider adds to a request: {"baggage": int, "note": .., "wheelchair": bool}.
     */
    public static class AdditionalInfo implements Parcelable {

        private int baggage;
        private String note;
        private boolean wheelchair;

        public AdditionalInfo() {
        }

        public int getBaggage() {
            return baggage;
        }

        public void setBaggage(int baggage) {
            this.baggage = baggage;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public boolean isWheelchair() {
            return wheelchair;
        }

        public void setWheelchair(boolean wheelchair) {
            this.wheelchair = wheelchair;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written to the parcel.
            return 0;
        }

        /**
         * Write order must match the read order in AdditionalInfo(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.baggage);
            dest.writeString(this.note);
            dest.writeByte(this.wheelchair ? (byte) 1 : (byte) 0);
        }

        protected AdditionalInfo(Parcel in) {
            this.baggage = in.readInt();
            this.note = in.readString();
            this.wheelchair = in.readByte() != 0;
        }

        public static final Creator<AdditionalInfo> CREATOR = new Creator<AdditionalInfo>() {
            public AdditionalInfo createFromParcel(Parcel source) {
                return new AdditionalInfo(source);
            }

            public AdditionalInfo[] newArray(int size) {
                return new AdditionalInfo[size];
            }
        };
    }
}
