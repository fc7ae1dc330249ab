/*
 * Holds a ride quote response: a QuoteData with four price variants and the fare parameters they
 * came from. Both nested types are Parcelable, so a quote can be passed between Android
 * components. QuoteData writes its nested FarePriceParams into the same Parcel, and each type's
 * Parcel constructor must read its values in the same order the matching writeToParcel wrote them.
 */
package com.ralsalio.android.rider.api.ralsalio.booking;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsalio.android.common.api.DivvyDefaultResponse;

public class QuoteRideResponse extends DivvyDefaultResponse{

    private QuoteData data;

    public QuoteData getData() {
        return data;
    }

    public void setData(QuoteData data) {
        this.data = data;
    }

    /**
     * Parcelable so the quote can travel in an Intent or Bundle without another request.
     */
    public static class QuoteData implements Parcelable {

        private float price;
        private float sharedPrice;
        private float sharedNotFoundPrice;
        private float privatePrice;
        /**
         * Breakdown of the quote; written and read as a nested Parcelable, so it may be null.
         */
        private FarePriceParams fare;

        public QuoteData() {
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public float getSharedPrice() {
            return sharedPrice;
        }

        public void setSharedPrice(float sharedPrice) {
            this.sharedPrice = sharedPrice;
        }

        public float getSharedNotFoundPrice() {
            return sharedNotFoundPrice;
        }

        public void setSharedNotFoundPrice(float sharedNotFoundPrice) {
            this.sharedNotFoundPrice = sharedNotFoundPrice;
        }

        public float getPrivatePrice() {
            return privatePrice;
        }

        public void setPrivatePrice(float privatePrice) {
            this.privatePrice = privatePrice;
        }

        public FarePriceParams getFare() {
            return fare;
        }

        public void setFare(FarePriceParams fare) {
            this.fare = fare;
        }


        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is price, sharedPrice, sharedNotFoundPrice, privatePrice, fare; the
            // Parcel constructor below reads in exactly this order, so reordering or adding a
            // field here must be mirrored there.
            dest.writeFloat(this.price);
            dest.writeFloat(this.sharedPrice);
            dest.writeFloat(this.sharedNotFoundPrice);
            dest.writeFloat(this.privatePrice);
            // writeParcelable records the concrete class name before the contents, which lets
            // readParcelable rebuild it and also encodes a null fare.
            dest.writeParcelable(this.fare, flags);
        }

        /**
         * Used only by CREATOR to rebuild an instance from a parcel produced by writeToParcel.
         */
        protected QuoteData(Parcel in) {
            this.price = in.readFloat();
            this.sharedPrice = in.readFloat();
            this.sharedNotFoundPrice = in.readFloat();
            this.privatePrice = in.readFloat();
            // The class loader is needed to resolve the class name that writeParcelable stored.
            this.fare = in.readParcelable(FarePriceParams.class.getClassLoader());
        }

        /**
         * The Parcelable mechanism looks up this static CREATOR field by name to rebuild
         * instances, including arrays through newArray.
         */
        public static final Creator<QuoteData> CREATOR = new Creator<QuoteData>() {
            @Override
            public QuoteData createFromParcel(Parcel source) {
                return new QuoteData(source);
            }

            @Override
            public QuoteData[] newArray(int size) {
                return new QuoteData[size];
            }
        };
    }

    /**
     * Fare components of a quote; public fields plus getters and setters, and Parcelable so
     * QuoteData can nest it.
     */
    public static class FarePriceParams implements Parcelable {

        public float baseFare;
        public float timeFare;
        public float perMileFare;

        public FarePriceParams() {
        }

        public float getBaseFare() {
            return baseFare;
        }

        public void setBaseFare(float baseFare) {
            this.baseFare = baseFare;
        }

        public float getTimeFare() {
            return timeFare;
        }

        public void setTimeFare(float timeFare) {
            this.timeFare = timeFare;
        }

        public float getPerMileFare() {
            return perMileFare;
        }

        public void setPerMileFare(float perMileFare) {
            this.perMileFare = perMileFare;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is baseFare, timeFare, perMileFare and must match the Parcel constructor.
            dest.writeFloat(this.baseFare);
            dest.writeFloat(this.timeFare);
            dest.writeFloat(this.perMileFare);
        }

        protected FarePriceParams(Parcel in) {
            this.baseFare = in.readFloat();
            this.timeFare = in.readFloat();
            this.perMileFare = in.readFloat();
        }

        public static final Creator<FarePriceParams> CREATOR = new Creator<FarePriceParams>() {
            @Override
            public FarePriceParams createFromParcel(Parcel source) {
                return new FarePriceParams(source);
            }

            @Override
            public FarePriceParams[] newArray(int size) {
                return new FarePriceParams[size];
            }
        };
    }


}
