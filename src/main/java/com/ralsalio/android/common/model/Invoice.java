/*
 * Invoice record exchanged with JSON through Gson and passed between Android components as a
 * Parcelable. All numeric and flag fields are boxed so an absent value stays null; getters for
 * distance, duration, rider count and paid turn null into 0 or false, while amount, gratuity, fee,
 * total and the pairing flags are returned as possibly null. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, since a Parcel carries no field
 * names.
 */
package com.ralsalio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Entity class for Invoice
 */

public class Invoice implements Parcelable {

    /**
     * Maps the JSON key _id onto id.
     */
    @SerializedName("_id")
    private String id;

    private String riderId;
    private String rideId;
    private String driverId;
    private Integer tripDistance;
    private Integer tripDuration;
    private Integer numberOfRiders;
    private Float amount;
    private Boolean isPaired;
    private Boolean isPrivate;
    private Boolean paid;
    private Date issued;
    private String status;
    private Float gratuity;
    private Float fee;
    private Float total;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRiderId() {
        return riderId;
    }

    public void setRiderId(String riderId) {
        this.riderId = riderId;
    }

    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /**
     * A missing distance reads as 0, so callers cannot tell it from a real zero.
     */
    public Integer getTripDistance() {
        return tripDistance != null ? tripDistance : 0;
    }

    public void setTripDistance(int tripDistance) {
        this.tripDistance = tripDistance;
    }

    public Integer getTripDuration() {
        return tripDuration != null ? tripDuration : 0;
    }

    public void setTripDuration(int tripDuration) {
        this.tripDuration = tripDuration;
    }

    public Integer getNumberOfRiders() {
        return numberOfRiders != null ? numberOfRiders : 0;
    }

    public void setNumberOfRiders(int numberOfRiders) {
        this.numberOfRiders = numberOfRiders;
    }

    @Nullable
    public Float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Nullable
    public Boolean isPaired() {
        return isPaired;
    }

    public void setIsPaired(boolean paired) {
        isPaired = paired;
    }

    @Nullable
    public Boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    /**
     * Null becomes false, so an invoice without a paid flag reads as unpaid.
     */
    public Boolean getPaid() {
        return paid != null ? paid : false;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public Date getIssued() {
        return issued;
    }

    public void setIssued(Date issued) {
        this.issued = issued;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Nullable
    public Float getGratuity() {
        return gratuity;
    }

    public void setGratuity(float gratuity) {
        this.gratuity = gratuity;
    }

    @Nullable
    public Float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    @Nullable
    public Float getFee() {
        return fee;
    }

    /**
     * Unlike the other numeric setters this takes a boxed Float, so it is the only numeric setter
     * that accepts null.
     */
    public void setFee(Float fee) {
        this.fee = fee;
    }

    public Invoice() {
    }

    /**
     * No file descriptors are written, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.riderId);
        dest.writeString(this.rideId);
        dest.writeString(this.driverId);
        // writeValue tags each value with its type and also encodes null, which lets the boxed
        // fields round-trip as null.
        dest.writeValue(this.tripDistance);
        dest.writeValue(this.tripDuration);
        dest.writeValue(this.numberOfRiders);
        dest.writeValue(this.amount);
        dest.writeValue(this.isPaired);
        dest.writeValue(this.isPrivate);
        dest.writeValue(this.paid);
        // The date travels as epoch milliseconds with -1 standing for null.
        dest.writeLong(issued != null ? issued.getTime() : -1);
        dest.writeString(this.status);
        // Gratuity, total, fee: this order, not the field declaration order, is what the
        // constructor must match.
        dest.writeValue(this.gratuity);
        dest.writeValue(this.total);
        dest.writeValue(this.fee);
    }

    protected Invoice(Parcel in) {
        this.id = in.readString();
        this.riderId = in.readString();
        this.rideId = in.readString();
        this.driverId = in.readString();
        // readValue returns Object, so each value is cast back to the boxed type written for that
        // slot; reading slots out of order would mix values or fail on the cast.
        this.tripDistance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tripDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.numberOfRiders = (Integer) in.readValue(Integer.class.getClassLoader());
        this.amount = (Float) in.readValue(Float.class.getClassLoader());
        this.isPaired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isPrivate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.paid = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpIssued = in.readLong();
        // Restores the null written as -1.
        this.issued = tmpIssued == -1 ? null : new Date(tmpIssued);
        this.status = in.readString();
        this.gratuity = (Float) in.readValue(Float.class.getClassLoader());
        this.total = (Float) in.readValue(Float.class.getClassLoader());
        this.fee = (Float) in.readValue(Float.class.getClassLoader());
    }

    /**
     * Used by the framework to rebuild Invoice objects and arrays of them from a Parcel.
     */
    public static final Creator<Invoice> CREATOR = new Creator<Invoice>() {
        public Invoice createFromParcel(Parcel source) {
            return new Invoice(source);
        }

        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };
}
