package com.ralsalio.android.rider.model;

/**
 * The rider's saved cards: {"data": [Card, ..]}.
 */
public class PaymentMethods {

    private Card[] data;

    public PaymentMethods() {
    }

    public Card[] getData() {
        return data;
    }
}
