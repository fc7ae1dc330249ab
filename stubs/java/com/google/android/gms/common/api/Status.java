// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
package com.google.android.gms.common.api;

/** Outcome of a call: 0 is success. */
public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
