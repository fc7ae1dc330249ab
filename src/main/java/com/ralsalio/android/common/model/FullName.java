package com.ralsalio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A person's name as the API sends it: {"firstName": .., "lastName": ..}.
 */
public class FullName implements Parcelable {

    private String firstName;
    private String lastName;

    public FullName() {
    }

    public FullName(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The display name "First Last". A missing or empty part is left out together with its
     * space, so a name with only a first name gives "First", and no name at all gives "".
     */
    public String getFormatted() {
        StringBuilder formatted = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            formatted.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (formatted.length() > 0) {
                formatted.append(' ');
            }
            formatted.append(lastName);
        }
        return formatted.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Write order must match the read order in FullName(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
    }

    protected FullName(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
    }

    public static final Creator<FullName> CREATOR = new Creator<FullName>() {
        public FullName createFromParcel(Parcel source) {
            return new FullName(source);
        }

        public FullName[] newArray(int size) {
            return new FullName[size];
        }
    };
}
