package com.ralsalio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A class of service offered in a region. The code identifies the tier in API paths and bodies;
 * the color is an ARGB int used to tint the tier's views.
 */
public class RideTier implements Parcelable {

    /**
     * Gson maps the JSON key "_id" onto this field.
     */
    @SerializedName("_id")
    private String id;

    private String code;
    private String name;
    /**
     * ARGB, e.g. 0xFF3C98D6 (sent in JSON as the signed int -12806954).
     */
    private int color;
    private int maximumCapacity;

    public RideTier() {
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public int getMaximumCapacity() {
        return maximumCapacity;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Write order must match the read order in RideTier(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeInt(this.color);
        dest.writeInt(this.maximumCapacity);
    }

    protected RideTier(Parcel in) {
        this.id = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.color = in.readInt();
        this.maximumCapacity = in.readInt();
    }

    public static final Creator<RideTier> CREATOR = new Creator<RideTier>() {
        public RideTier createFromParcel(Parcel source) {
            return new RideTier(source);
        }

        public RideTier[] newArray(int size) {
            return new RideTier[size];
        }
    };
}
