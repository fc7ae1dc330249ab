package com.ralsalio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Entity class for Driver, as sent in a ride or in a push message's "driverInfo".
 */
public class Driver implements Parcelable {

    /**
     * Gson maps the JSON key "_id" onto this field.
     */
    @SerializedName("_id")
    private String id;

    private FullName fullName;
    /**
     * URL of the profile picture.
     */
    private String profilePic;
    /**
     * Shown as sent, e.g. "4.8"; Gson also reads a JSON number into this string.
     */
    private String ratingScore;

    public Driver() {
    }

    public String getId() {
        return id;
    }

    public FullName getFullName() {
        return fullName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getRatingScore() {
        return ratingScore;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Write order must match the read order in Driver(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.fullName, flags);
        dest.writeString(this.profilePic);
        dest.writeString(this.ratingScore);
    }

    protected Driver(Parcel in) {
        this.id = in.readString();
        this.fullName = in.readParcelable(FullName.class.getClassLoader());
        this.profilePic = in.readString();
        this.ratingScore = in.readString();
    }

    public static final Creator<Driver> CREATOR = new Creator<Driver>() {
        public Driver createFromParcel(Parcel source) {
            return new Driver(source);
        }

        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };
}
