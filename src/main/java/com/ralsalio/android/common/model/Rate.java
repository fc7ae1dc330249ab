package com.ralsalio.android.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * A rating given after a ride, sent as the body of the rate-driver request.
 */
public class Rate {

    /**
     * Gson maps the JSON key "_id" onto this field.
     */
    @SerializedName("_id")
    private String id;

    /**
     * Who rates whom, e.g. "r2d" for a rider rating a driver.
     */
    private String rateType;
    /**
     * Id of the one who rates.
     */
    private String from;
    /**
     * Id of the one who is rated.
     */
    private String to;
    private String comment;
    private float rating;
    private String rideId;

    public Rate() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }
}
