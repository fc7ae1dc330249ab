/*
 * Holds one code string that Gson fills from JSON and that passes through a Parcel by
 * writeToParcel, the Referral(Parcel) constructor and CREATOR, which Android uses to rebuild the
 * object.
 */
package com.ralsalio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A referral or promotion code: {"code": ..}. Parcelable because a Rider carries one.
 */
public class Referral implements Parcelable {

    private String code;

    public Referral() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The code is the only field written, so Referral(Parcel) reads back just this one string;
        // a null code comes back as null.
        dest.writeString(this.code);
    }

    protected Referral(Parcel in) {
        this.code = in.readString();
    }

    public static final Creator<Referral> CREATOR = new Creator<Referral>() {
        public Referral createFromParcel(Parcel source) {
            return new Referral(source);
        }

        public Referral[] newArray(int size) {
            return new Referral[size];
        }
    };
}
