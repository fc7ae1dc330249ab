/*
 * Exception for API errors; it can carry the server's numeric error code and a response signature.
 * RetrofitErrorHandler fills the signature with the error body's text. The constants name codes
 * that callers can compare with getCode().
 */
package com.ralsalio.android.common.api;

public class DivvyException extends Exception {
    public static final int
            DRIVER_NOT_ACTIVE = 40005,
            DRIVER_MISSING_BANK_ACCOUNT = 40013;

    public static final int
            RIDE_TIER_NOT_SUPPORTED = 40020,
            RIDE_TIER_CAPACITY_INVALID = 40021;

    public static final int
            REGION_NOT_AVAILABLE = 205;

    public static final int VERSION_OUT_DATED = 50000;

    private int code;
    private String responseSignature;


    public DivvyException(String message) {
        super(message);
    }

    public DivvyException(String message, Throwable cause) {
        super(message, cause);
    }

    public DivvyException(String message, int code, String responseSignature) {
        super(message);
        this.code = code;
        this.responseSignature = responseSignature;
    }

    /**
     * 0 when the exception was built without a code.
     */
    public int getCode() {
        return code;
    }

    public String getResponseSignature() {
        return responseSignature;
    }
}
