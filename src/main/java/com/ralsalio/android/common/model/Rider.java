package com.ralsalio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Entity class for Rider
 * <p>
 * Every field is a reference type: a profile update sends a Rider holding only the changed
 * fields, and Gson leaves the null ones out of the JSON.
 */
public class Rider implements Parcelable {

    /**
     * Gson maps the JSON key "_id" onto this field.
     */
    @SerializedName("_id")
    private String id;

    private String email;
    private String password;
    private String mobile;
    private String facebookId;
    private FullName fullName;
    /**
     * URL of the profile picture.
     */
    private String profilePic;
    private String postalCode;
    private Referral referral;
    private Integer age;
    private String address;
    private String androidDeviceToken;
    private Bookmarks bookmarks;
    private String[] favoriteDriverIds;

    public Rider() {
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public FullName getFullName() {
        return fullName;
    }

    public void setFullName(FullName fullName) {
        this.fullName = fullName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setReferral(Referral referral) {
        this.referral = referral;
    }

    /**
     * Null when the rider never gave an age.
     */
    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAndroidDeviceToken(String androidDeviceToken) {
        this.androidDeviceToken = androidDeviceToken;
    }

    public Bookmarks getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(Bookmarks bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Ids of the drivers the rider marked as favorite; null when the server sent none.
     */
    public String[] getFavoriteDriverIds() {
        return favoriteDriverIds;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Write order must match the read order in Rider(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeString(this.mobile);
        dest.writeString(this.facebookId);
        // Null nested objects are written as a null marker and read back as null.
        dest.writeParcelable(this.fullName, flags);
        dest.writeString(this.profilePic);
        dest.writeString(this.postalCode);
        dest.writeParcelable(this.referral, flags);
        // writeValue keeps a null age.
        dest.writeValue(this.age);
        dest.writeString(this.address);
        dest.writeString(this.androidDeviceToken);
        dest.writeParcelable(this.bookmarks, flags);
        dest.writeStringArray(this.favoriteDriverIds);
    }

    protected Rider(Parcel in) {
        this.id = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.mobile = in.readString();
        this.facebookId = in.readString();
        this.fullName = in.readParcelable(FullName.class.getClassLoader());
        this.profilePic = in.readString();
        this.postalCode = in.readString();
        this.referral = in.readParcelable(Referral.class.getClassLoader());
        this.age = (Integer) in.readValue(Integer.class.getClassLoader());
        this.address = in.readString();
        this.androidDeviceToken = in.readString();
        this.bookmarks = in.readParcelable(Bookmarks.class.getClassLoader());
        // createStringArray gives back null for an array written as null.
        this.favoriteDriverIds = in.createStringArray();
    }

    public static final Creator<Rider> CREATOR = new Creator<Rider>() {
        public Rider createFromParcel(Parcel source) {
            return new Rider(source);
        }

        public Rider[] newArray(int size) {
            return new Rider[size];
        }
    };

    /**
     * The rider's saved places: {"home": Location, "work": Location, "others": [Location, ..]}.
     * A removed home or work is an empty Location (no position) rather than null.
     */
    public static class Bookmarks implements Parcelable {

        private Location home;
        private Location work;
        private List<Location> others;

        public Bookmarks() {
        }

        public Location getHome() {
            return home;
        }

        public void setHome(Location home) {
            this.home = home;
        }

        public Location getWork() {
            return work;
        }

        public void setWork(Location work) {
            this.work = work;
        }

        /**
         * Null until a first other place is saved.
         */
        public List<Location> getOthers() {
            return others;
        }

        public void setOthers(List<Location> others) {
            this.others = others;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written to the parcel.
            return 0;
        }

        /**
         * Write order must match the read order in Bookmarks(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.home, flags);
            dest.writeParcelable(this.work, flags);
            // A null list is written as a null marker, so it reads back as null, not empty.
            dest.writeTypedList(this.others);
        }

        protected Bookmarks(Parcel in) {
            this.home = in.readParcelable(Location.class.getClassLoader());
            this.work = in.readParcelable(Location.class.getClassLoader());
            this.others = in.createTypedArrayList(Location.CREATOR);
        }

        public static final Creator<Bookmarks> CREATOR = new Creator<Bookmarks>() {
            public Bookmarks createFromParcel(Parcel source) {
                return new Bookmarks(source);
            }

            public Bookmarks[] newArray(int size) {
                return new Bookmarks[size];
            }
        };
    }
}
