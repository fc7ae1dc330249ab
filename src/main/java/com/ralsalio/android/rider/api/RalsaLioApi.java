/*
 * Declares the server's HTTP endpoints as a Retrofit interface, one method per call. Each method
 * returns void and takes a Callback as its last argument, so Retrofit runs the call asynchronously
 * and reports the parsed body or the error through that callback. Path values fill the braces in
 * each route, and a Body argument is sent as the request body. Routes fall under a public prefix,
 * used for lookups, mobile verification and referrals, and a riders prefix for account, booking,
 * payment and promotion calls. The interface is package-private, so only code in this package can
 * call it.
 */
package com.ralsalio.android.rider.api;

import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.model.Invoice;
import com.ralsalio.android.common.model.Rate;
import com.ralsalio.android.common.model.Referral;
import com.ralsalio.android.common.model.Region;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.api.ralsalio.NearbyDriverPosition;
import com.ralsalio.android.rider.api.ralsalio.booking.BookRideBody;
import com.ralsalio.android.rider.api.ralsalio.booking.BookRideResponse;
import com.ralsalio.android.rider.api.ralsalio.booking.QuoteRideBody;
import com.ralsalio.android.rider.api.ralsalio.booking.QuoteRideResponse;
import com.ralsalio.android.rider.api.ralsalio.payments.AddPaymentResponse;
import com.ralsalio.android.rider.api.ralsalio.payments.PayInvoiceRequestBody;
import com.ralsalio.android.rider.api.ralsalio.payments.PaymentMethodsResponse;
import com.ralsalio.android.rider.api.ralsalio.promotions.ApplyCodeResponse;
import com.ralsalio.android.rider.api.ralsalio.riders.AccountExistsCheckRequestBody;
import com.ralsalio.android.rider.api.ralsalio.riders.AccountExistsCheckResponse;
import com.ralsalio.android.rider.api.ralsalio.riders.FacebookConnectBody;
import com.ralsalio.android.rider.api.ralsalio.riders.LoginRequestBody;
import com.ralsalio.android.rider.api.ralsalio.riders.LoginResponse;
import com.ralsalio.android.rider.api.ralsalio.riders.MyPointsResponse;
import com.ralsalio.android.rider.api.ralsalio.riders.PasswordChangeBody;
import com.ralsalio.android.rider.api.ralsalio.riders.PasswordResetBody;
import com.ralsalio.android.rider.api.ralsalio.riders.VerificationTokenResponse;
import com.ralsalio.android.rider.api.ralsalio.rides.DriverLocationResponse;
import com.ralsalio.android.rider.model.ActiveRideState;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

interface RalsaLioApi {
    /**
     * Coordinates go in the path as text, so 51.5 and -0.12 give /public/currentRegion/51.5/-0.12.
     */
    @GET("/public/currentRegion/{lat}/{long}")
    void getCurrentRegion(@Path("lat") double latitude, @Path("long") double longitude, Callback<Region> callback);

    /**
     * The search radius is a whole number and the ride tier is any string the server accepts.
     */
    @GET("/public/getDriversAtLocation/{la}/{lo}/{radius}/{rideTier}")
    void getDriversAtLocation(@Path("la") double la,
                              @Path("lo") double lo,
                              @Path("radius") int radius,
                              @Path("rideTier") String rideTier,
                              Callback<NearbyDriverPosition[]> cb);

    /**
     * First of two steps: this asks the server to send a code to the number, and the next call
     * exchanges the number and code for a token.
     */
    @GET("/public/requestMobileVerification/{mobile}")
    void requestMobileVerification(@Path("mobile") String mobileNumber, Callback<DivvyDefaultResponse> cb);

    @GET("/public/getRegistrationToken/{mobile}/{code}")
    void getRegistrationToken(@Path("mobile") String mobile, @Path("code") String code, Callback<VerificationTokenResponse> cb);

    @GET("/public/getReferralByCode/{code}")
    void getReferralByCode(@Path("code") String code, Callback<Referral> cb);

    @GET("/riders/profile")
    void getProfile(Callback<Rider> cb);

    /**
     * Sign-in by credentials and by Facebook both return the same LoginResponse type.
     */
    @POST("/riders/login")
    void login(@Body LoginRequestBody requestBody, Callback<LoginResponse> cb);

    @POST("/riders/facebook")
    void facebookConnectRider(@Body FacebookConnectBody requestBody, Callback<LoginResponse> cb);

    @POST("/riders/logout")
    void logout(Callback<DivvyDefaultResponse> cb);

    /**
     * The body is parsed as a plain Object, so callers get no typed model back; the same applies
     * to the other Object callbacks here.
     */
    @POST("/riders/update")
    void updateRiderProfile(@Body Rider rider, Callback<Object> cb);

    /**
     * The rider goes in the body while the token is a path segment.
     */
    @POST("/riders/register/{token}")
    void register(@Body Rider rider, @Path("token") String token, Callback<Object> cb);

    @POST("/riders/bookings/quote")
    void quoteRide(@Body QuoteRideBody quoteRideBody, Callback<QuoteRideResponse> cb);

    /**
     * Reports the rider's current ride state in one call.
     */
    @GET("/riders/currentState")
    void getCurrentState(Callback<ActiveRideState> cb);

    /**
     * Upcoming bookings and past rides both return a list of Ride.
     */
    @GET("/riders/bookings/reservations")
    void getReservations(Callback<List<Ride>> cb);

    @GET("/riders/bookings/history")
    void getHistory(Callback<List<Ride>> cb);

    @POST("/riders/bookings/book")
    void bookRide(@Body BookRideBody bookRideBody, Callback<BookRideResponse> cb);

    /**
     * Cancels by booking id; the response body is untyped.
     */
    @POST("/riders/bookings/cancel/{id}")
    void cancelRide(@Path("id") String id, Callback<Object> cb);

    @GET("/riders/rides/getDriverInfo/{rideId}")
    void getDriverInfo(@Path("rideId") String id, Callback<Object> cb);

    /**
     * Looks up the driver's position by ride id.
     */
    @GET("/riders/rides/getDriverLocation/{rideId}")
    void getDriverLocationByRideId(@Path("rideId") String rideId, Callback<DriverLocationResponse> cb);

    /**
     * Combines a ride id in the path with a rating in the body.
     */
    @POST("/riders/rateDriver/{rideId}")
    void rateDriver(@Path("rideId") String rideId, @Body Rate rate, Callback<Object> cb);

    /**
     * Checks for an existing account by posting a body to the riders test route.
     */
    @POST("/riders/test")
    void checkAccountExists(@Body AccountExistsCheckRequestBody requestBody, Callback<AccountExistsCheckResponse> cb);

    /**
     * Request reset password using the email address for the given account
     */
    @POST("/riders/requestResetPasswordByEmail/{email}")
    void requestResetPasswordByEmail(@Path("email") String email, Callback<DivvyDefaultResponse> cb);

    /**
     * Verify the supplied mobile number against the account associated with email
     *
     * @param email  email to search for
     * @param mobile mobile to search for
     */
    @POST("/riders/requestResetPasswordByMobile/{email}/{mobile}")
    void requestResetPasswordByMobile(@Path("email") String email, @Path("mobile") String mobile, Callback<DivvyDefaultResponse> cb);

    /**
     * Second step after the reset request: the mobile and code give back a token, which
     * resetPassword takes in its path with the same mobile.
     */
    @GET("/riders/verifyMobileForPasswordReset/{mobile}/{code}")
    void verifyMobileForPasswordReset(@Path("mobile") String mobile, @Path("code") String code, Callback<VerificationTokenResponse> cb);

    /**
     * The new password goes in the body while the mobile and token go in the path.
     */
    @POST("/riders/resetPassword/{mobile}/{token}")
    void resetPassword(@Body PasswordResetBody body, @Path("mobile") String mobile, @Path("token") String token, Callback<DivvyDefaultResponse> cb);

    @GET("/riders/payments/list")
    void getPaymentMethods(Callback<PaymentMethodsResponse> cb);

    /**
     * Adds a card from a token passed in the path; no body is sent.
     */
    @POST("/riders/payments/add/{token}")
    void addPaymentMethod(@Path("token") String token, Callback<AddPaymentResponse> cb);

    @POST("/riders/payments/remove/{cardId}")
    void removePaymentMethod(@Path("cardId") String cardId, Callback<Object> cb);

    /**
     * Returns the whole payment method list rather than only the changed card.
     */
    @POST("/riders/payments/changeDefaultMethod/{cardId}")
    void setDefaultPaymentMethod(@Path("cardId") String cardId, Callback<PaymentMethodsResponse> cb);

    /**
     * Pays one invoice by id and returns the updated Invoice.
     */
    @POST("/riders/payments/payInvoice/{invoiceId}")
    void payInvoice(@Path("invoiceId") String invoiceId, @Body PayInvoiceRequestBody body, Callback<Invoice> cb);

    /**
     * The account email is a path segment and the password data is the body.
     */
    @POST("/riders/changePassword/{email}")
    void changePassword(@Body PasswordChangeBody body, @Path("email") String email, Callback<DivvyDefaultResponse> cb);

    @GET("/riders/mypoints")
    void getMyPoints(Callback<MyPointsResponse> cb);

    /**
     * The promotion code goes in the path; the result comes back as an ApplyCodeResponse.
     */
    @POST("/riders/promotions/applyCode/{code}")
    void applyPromotionCode(@Path("code") String code, Callback<ApplyCodeResponse> cb);

    @GET("/riders/referralCode")
    void getReferralCode(Callback<Referral> cb);

    /**
     * Adding and removing a favorite driver use separate routes, each keyed by driver id.
     */
    @POST("/riders/favoriteDriver/{driverId}")
    void addDriverToFavorites(@Path("driverId") String driverId, Callback<DivvyDefaultResponse> cb);

    @POST("/riders/removeFavoriteDriver/{driverId}")
    void removeDriverFromFavorites(@Path("driverId") String driverId, Callback<DivvyDefaultResponse> cb);
}
