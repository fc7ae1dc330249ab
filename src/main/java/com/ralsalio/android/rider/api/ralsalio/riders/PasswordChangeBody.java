package com.ralsalio.android.rider.api.ralsalio.riders;

/**
 * Body of the change-password request. Nothing in the app sends it, so it declares no fields.
 */
public class PasswordChangeBody {
}
