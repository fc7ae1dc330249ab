/*
 * Carries the points answer: the default response fields it inherits plus a balance read as a
 * double.
 */
package com.ralsalio.android.rider.api.ralsalio.riders;

import com.ralsalio.android.common.api.DivvyDefaultResponse;

/**
 * The rider's points balance.
 */
public class MyPointsResponse extends DivvyDefaultResponse {

    private double balance;

    public double getBalance() {
        return balance;
    }
}
