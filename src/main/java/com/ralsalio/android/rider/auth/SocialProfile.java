/*
 * Carries a social sign-in's profile between screens as a Parcelable: writeToParcel writes the
 * nine strings in field order, the Parcel constructor reads them back in that order, and CREATOR
 * is what the platform calls to rebuild one. Null strings come back as null.
 */
package com.ralsalio.android.rider.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a social sign-in learned about the person, handed to sign-up under the extra
 * "SocialProfile". Fields the network did not give stay null.
 */
public class SocialProfile implements Parcelable {

    public String facebookId;
    public String accessToken;
    public String email;
    public String password;
    public String firstName;
    public String lastName;
    public String ageRange;
    public String birthday;
    public String pictureUrl;

    public SocialProfile() {
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Write order must match the read order in SocialProfile(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.facebookId);
        dest.writeString(this.accessToken);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.ageRange);
        dest.writeString(this.birthday);
        dest.writeString(this.pictureUrl);
    }

    /**
     * A new field must go in at the same position here and in writeToParcel, or every field read
     * after it gets its neighbour's value.
     */
    protected SocialProfile(Parcel in) {
        this.facebookId = in.readString();
        this.accessToken = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.ageRange = in.readString();
        this.birthday = in.readString();
        this.pictureUrl = in.readString();
    }

    public static final Creator<SocialProfile> CREATOR = new Creator<SocialProfile>() {
        public SocialProfile createFromParcel(Parcel source) {
            return new SocialProfile(source);
        }

        // Returns empty slots; createFromParcel fills each one.
        public SocialProfile[] newArray(int size) {
            return new SocialProfile[size];
        }
    };
}
