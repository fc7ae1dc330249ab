package com.ralsalio.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.card.payment.CardType;

/**
 * A saved payment card as the payments list sends it: {"id": .., "brand": .., "last4": ..}.
 * Whether it is the default card is set here on the device, from the list's defaultMethod.
 */
public class Card implements Parcelable {

    private String id;
    /**
     * The processor's brand name, e.g. "Visa", "MasterCard", "American Express".
     */
    private String brand;
    private String last4;
    private boolean isDefault;

    public Card() {
    }

    public String getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The card.io type for the brand, never null: card.io matches its own names ("Visa",
     * "MasterCard", "AmEx", "Discover", "JCB", "DinersClub", "Maestro") ignoring case, so spaces
     * are dropped first ("Diners Club") and "American Express" is taken as AmEx. Any other brand
     * gives CardType.UNKNOWN.
     */
    public CardType getCardType() {
        if (brand == null) {
            return CardType.UNKNOWN;
        }
        String name = brand.replace(" ", "");
        if ("AmericanExpress".equalsIgnoreCase(name)) {
            return CardType.AMEX;
        }
        return CardType.fromString(name);
    }

    /**
     * The last four digits after bullets, to a total of length characters: with last4 "4242",
     * 16 gives "••••••••••••4242". A length no longer than last4 (card.io gives -1 for an unknown
     * type) gives last4 alone.
     */
    public String getMaskedNumber(int length) {
        String digits = last4 != null ? last4 : "";
        StringBuilder masked = new StringBuilder();
        for (int i = digits.length(); i < length; i++) {
            masked.append('\u2022');
        }
        return masked.append(digits).toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Write order must match the read order in Card(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.brand);
        dest.writeString(this.last4);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    protected Card(Parcel in) {
        this.id = in.readString();
        this.brand = in.readString();
        this.last4 = in.readString();
        this.isDefault = in.readByte() != 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
