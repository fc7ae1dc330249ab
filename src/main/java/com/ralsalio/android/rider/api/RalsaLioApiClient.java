/*
 * Exposes the rider app's server calls as static methods that each return a Bolts Task instead of
 * taking a callback. initialize builds one shared RalsaLioApi proxy from the environment's URL and
 * API key and the rider manager's token, and getApi hands that proxy to every request. Each
 * request method wraps a fresh completion source in a RalsaLioBoltCallback, passes it to the
 * matching RalsaLioApi method, and returns the source's Task, so only that callback can complete
 * the Task. The overloads without a token delegate with a null cancellation token, so initialize
 * must run before any request method is called.
 */
package com.ralsalio.android.rider.api;

import android.content.Context;

import bolts.CancellationToken;
import bolts.Task;

import com.ralsalio.android.common.api.DivvyApiClient;
import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.model.Invoice;
import com.ralsalio.android.common.model.Rate;
import com.ralsalio.android.common.model.Referral;
import com.ralsalio.android.common.model.Region;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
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
import com.ralsalio.android.rider.api.ralsalio.riders.PasswordResetBody;
import com.ralsalio.android.rider.api.ralsalio.riders.VerificationTokenResponse;
import com.ralsalio.android.rider.api.ralsalio.rides.DriverLocationResponse;
import com.ralsalio.android.rider.model.ActiveRideState;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class RalsaLioApiClient extends DivvyApiClient {

	/**
	 * Single proxy shared by all static request methods; it stays null until initialize runs, and
	 * each later initialize call replaces it with a newly built one.
	 */
	private static RalsaLioApi mApi;

	/**
	 * Runs synchronously inside every request method, so a missing initialize surfaces as a
	 * RuntimeException thrown straight to the caller of, say, login, not as a failed Task.
	 */
	private static RalsaLioApi getApi() {
		if(mApi==null) {
			throw new RuntimeException("RestClient not initialized.");
		}
		return mApi;
	}

	/**
	 * Reads the endpoint, API key and rider token once per call, not once per request, and passes
	 * them with the context to buildRestAdapter; calling it again builds a new proxy from whatever
	 * values the managers hold at that moment.
	 */
	public static void initialize(Context applicationContext) {
		String endPoint = Graph.currentEnvironmentManager()
				.getApiUrl();

		String token = Graph
				.currentRiderManager().getToken();

		String apiKey = Graph
				.currentEnvironmentManager()
				.getApiKey();

		// create turns the RalsaLioApi interface into the working proxy that every request method
		// reaches through getApi.
		RalsaLioApiClient.mApi = DivvyApiClient.buildRestAdapter(applicationContext, endPoint, token, apiKey,false)
				.create(RalsaLioApi.class);
	}

	/**
	 * Same request as the overload below with no cancellation token; every request method has
	 * such a pair.
	 */
	public static Task<AccountExistsCheckResponse> checkAccountExists(final AccountExistsCheckRequestBody body)  {
		return checkAccountExists(body,null);
	}

	/**
	 * Shared pattern for every overload with a cancellation token: create a completion source, hand
	 * it to the callback, return its Task at once. The Task completes only when the callback fires, and
	 * cancellationToken may be null.
	 */
	public static Task<AccountExistsCheckResponse> checkAccountExists(final AccountExistsCheckRequestBody body, final CancellationToken cancellationToken) {
		// A new completion source per call, because a Bolts Task can be completed only once and so
		// cannot be reused across requests.
		Task<AccountExistsCheckResponse>.TaskCompletionSource tcs = Task.create();

		// The request is handed to the proxy before the Task is returned; tcs is held only by this
		// local and the callback, so nothing else in this class can complete the Task.
		getApi().checkAccountExists(body, new RalsaLioBoltCallback<AccountExistsCheckResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<LoginResponse> login(final LoginRequestBody body) {
		return login(body,null);
	}

	/**
	 * Shares its result type, LoginResponse, with facebookConnect, so both sign-in routes give the
	 * caller the same kind of value.
	 */
	public static Task<LoginResponse> login(final LoginRequestBody body, final CancellationToken cancellationToken) {
		Task<LoginResponse>.TaskCompletionSource tcs = Task.create();

		getApi().login(body, new RalsaLioBoltCallback<LoginResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<DivvyDefaultResponse> logout() {
		return logout(null);
	}

	/**
	 * Takes no request data at all; anything that identifies the rider has to come from how the
	 * proxy was built in initialize.
	 */
	public static Task<DivvyDefaultResponse> logout(final CancellationToken cancellationToken) {
		Task<DivvyDefaultResponse>.TaskCompletionSource tcs = Task.create();

		getApi().logout(new RalsaLioBoltCallback<DivvyDefaultResponse>(tcs, cancellationToken));

		return tcs.getTask();
	}

	/**
	 * Overload without a cancellation token, following the same shape as the other requests.
	 */
	public static Task<LoginResponse> facebookConnect(FacebookConnectBody body){
		return facebookConnect(body,null);
	}

	/**
	 * Calls facebookConnectRider on the proxy, a different name from this wrapper's, so a search
	 * for facebookConnect on RalsaLioApi finds nothing.
	 */
	public static Task<LoginResponse> facebookConnect(FacebookConnectBody body, CancellationToken cancellationToken) {
		Task<LoginResponse>.TaskCompletionSource tcs = Task.create();

		getApi().facebookConnectRider(body, new RalsaLioBoltCallback<LoginResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<Object> register(final Rider rider, final String verificationToken) {
		return register(rider,verificationToken,null);
	}

	/**
	 * Rider and verification token go to the proxy as two separate arguments; the result is typed
	 * Object, so a caller must cast before reading anything from it.
	 */
	public static Task<Object> register(final Rider rider, final String verificationToken, final CancellationToken cancellationToken) {
		Task<Object>.TaskCompletionSource tcs = Task.create();

		getApi().register(rider, verificationToken, new RalsaLioBoltCallback<Object>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<DivvyDefaultResponse> requestResetPasswordByMobile(final String email, final String mobile) {
		return requestResetPasswordByMobile(email,mobile,null);
	}

	/**
	 * Both email and mobile are forwarded unchanged; neither is checked for null or format here.
	 */
	public static Task<DivvyDefaultResponse> requestResetPasswordByMobile(final String email, final String mobile, final CancellationToken cancellationToken) {
		Task<DivvyDefaultResponse>.TaskCompletionSource tcs = Task.create();

		getApi().requestResetPasswordByMobile(email, mobile, new RalsaLioBoltCallback<DivvyDefaultResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<VerificationTokenResponse> verifyMobileForPasswordReset(final String mobile, final String verificationCode) {
		return verifyMobileForPasswordReset(mobile,verificationCode,null);
	}

	/**
	 * Returns the same VerificationTokenResponse type as getRegistrationToken; resetPassword is
	 * the method here that takes a verification token String together with a mobile.
	 */
	public static Task<VerificationTokenResponse> verifyMobileForPasswordReset(final String mobile, final String verificationCode, final CancellationToken cancellationToken) {
		Task<VerificationTokenResponse>.TaskCompletionSource tcs = Task.create();

		getApi().verifyMobileForPasswordReset(mobile, verificationCode, new RalsaLioBoltCallback<VerificationTokenResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<DivvyDefaultResponse> resetPassword(final PasswordResetBody passwordResetBody, final String mobile, final String verificationToken) {
		return resetPassword(passwordResetBody,mobile,verificationToken,null);
	}

	/**
	 * Body, mobile and token reach the proxy in the same order; swapping mobile and
	 * verificationToken would still compile, since both are Strings, but would send each value in
	 * the other's place.
	 */
	public static Task<DivvyDefaultResponse> resetPassword(final PasswordResetBody passwordResetBody, final String mobile, final String verificationToken, final CancellationToken cancellationToken) {
		Task<DivvyDefaultResponse>.TaskCompletionSource tcs = Task.create();

		getApi().resetPassword(passwordResetBody, mobile, verificationToken, new RalsaLioBoltCallback<DivvyDefaultResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<Object> updateRiderProfile(final Rider updatedProfile) {
		return updateRiderProfile(updatedProfile,null);
	}

	/**
	 * Typed Object like register; a caller that needs the stored profile has to fetch it
	 * separately with getProfile.
	 */
	public static Task<Object> updateRiderProfile(final Rider updatedProfile, final CancellationToken cancellationToken) {
		Task<Object>.TaskCompletionSource tcs = Task.create();
		getApi().updateRiderProfile(updatedProfile, new RalsaLioBoltCallback<Object>(tcs,cancellationToken));
		return tcs.getTask();
	}

	public static Task<Rider> getProfile() {
		return getProfile(null);
	}

	/**
	 * Takes no input and yields a Rider, the same type updateRiderProfile sends but does not
	 * return.
	 */
	public static Task<Rider> getProfile(final CancellationToken cancellationToken) {
		Task<Rider>.TaskCompletionSource tcs = Task.create();

		getApi().getProfile(new RalsaLioBoltCallback<Rider>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<Object> rateDriver(final String rideId, final Rate rate) {
		return rateDriver(rideId,rate,null);
	}

	/**
	 * Ride id and rating travel as separate arguments, and as with register the result is untyped
	 * Object.
	 */
	public static Task<Object> rateDriver(final String rideId, final Rate rate, final CancellationToken cancellationToken) {
		Task<Object>.TaskCompletionSource tcs = Task.create();

		getApi().rateDriver(rideId, rate, new RalsaLioBoltCallback<Object>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<ActiveRideState> getCurrentState() {
		return getCurrentState(null);
	}

	/**
	 * Fetches the rider's state as an ActiveRideState with no arguments, so which ride it
	 * describes is left to the server.
	 */
	public static Task<ActiveRideState> getCurrentState(final CancellationToken cancellationToken) {
		Task<ActiveRideState>.TaskCompletionSource tcs = Task.create();

		getApi().getCurrentState(new RalsaLioBoltCallback<ActiveRideState>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<MyPointsResponse> getMyPoints() {
		return getMyPoints(null);
	}

	public static Task<MyPointsResponse> getMyPoints(final CancellationToken cancellationToken) {
		Task<MyPointsResponse>.TaskCompletionSource tcs = Task.create();

		getApi().getMyPoints(new RalsaLioBoltCallback<MyPointsResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<Referral> getReferralCode() {
		return getReferralCode(null);
	}

	public static Task<Referral> getReferralCode(final CancellationToken cancellationToken) {
		Task<Referral>.TaskCompletionSource tcs = Task.create();

		getApi().getReferralCode(new RalsaLioBoltCallback<Referral>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<DivvyDefaultResponse> addDriverToFavorites(String driverId) {
		return addDriverToFavorites(driverId, null);
	}

	/**
	 * Mirrors removeDriverFromFavorites: same String argument and result type, differing only in
	 * the proxy method called.
	 */
	public static Task<DivvyDefaultResponse> addDriverToFavorites(String driverId, final CancellationToken cancellationToken) {
		Task<DivvyDefaultResponse>.TaskCompletionSource tcs = Task.create();

		getApi().addDriverToFavorites(driverId, new RalsaLioBoltCallback<DivvyDefaultResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<DivvyDefaultResponse> removeDriverFromFavorites(String driverId) {
		return removeDriverFromFavorites(driverId, null);
	}

	public static Task<DivvyDefaultResponse> removeDriverFromFavorites(String driverId, final CancellationToken cancellationToken) {
		Task<DivvyDefaultResponse>.TaskCompletionSource tcs = Task.create();

		getApi().removeDriverFromFavorites(driverId, new RalsaLioBoltCallback<DivvyDefaultResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<QuoteRideResponse> quoteRide(QuoteRideBody quoteRideBody) {
		return quoteRide(quoteRideBody,null);
	}

	/**
	 * Quote and booking use separate body and response types; nothing in this class passes a
	 * QuoteRideResponse into bookRide, so the caller links the two.
	 */
	public static Task<QuoteRideResponse> quoteRide(QuoteRideBody quoteRideBody, final CancellationToken cancellationToken) {
		Task<QuoteRideResponse>.TaskCompletionSource tcs = Task.create();

		getApi().quoteRide(quoteRideBody, new RalsaLioBoltCallback<QuoteRideResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<BookRideResponse> bookRide(BookRideBody bookRideBody) {
		return bookRide(bookRideBody,null);
	}

	/**
	 * A null body is forwarded to the proxy as it is, and any failure is left to the callback to
	 * report through the Task.
	 */
	public static Task<BookRideResponse> bookRide(BookRideBody bookRideBody, final CancellationToken cancellationToken) {
		Task<BookRideResponse>.TaskCompletionSource tcs = Task.create();

		getApi().bookRide(bookRideBody, new RalsaLioBoltCallback<BookRideResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<List<Ride>> getReservations() {
		return getReservations(null);
	}

	/**
	 * Same List of Ride result type as getHistory; the two differ only in the proxy method called.
	 */
	public static Task<List<Ride>> getReservations(final CancellationToken cancellationToken) {
		Task<List<Ride>>.TaskCompletionSource tcs = Task.create();

		getApi().getReservations(new RalsaLioBoltCallback<List<Ride>>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<List<Ride>> getHistory() {
		return getHistory(null);
	}

	public static Task<List<Ride>> getHistory(final CancellationToken cancellationToken) {
		Task<List<Ride>>.TaskCompletionSource tcs = Task.create();

		getApi().getHistory(new RalsaLioBoltCallback<List<Ride>>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<Object> cancelRide(final String rideId) {
		return cancelRide(rideId,null);
	}

	/**
	 * Returns untyped Object, unlike most of the other single-id calls here, which return
	 * DivvyDefaultResponse.
	 */
	public static Task<Object> cancelRide(final String rideId, final CancellationToken cancellationToken) {
		Task<Object>.TaskCompletionSource tcs = Task.create();

		getApi().cancelRide(rideId, new RalsaLioBoltCallback<Object>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<PaymentMethodsResponse> getPaymentMethods() {
		return getPaymentMethods(null);
	}

	/**
	 * Shares its result type with setDefaultPaymentMethod, so a change of default yields the same
	 * response shape as a plain fetch.
	 */
	public static Task<PaymentMethodsResponse> getPaymentMethods(final CancellationToken cancellationToken) {
		Task<PaymentMethodsResponse>.TaskCompletionSource tcs = Task.create();

		getApi().getPaymentMethods(new RalsaLioBoltCallback<PaymentMethodsResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<AddPaymentResponse> addPaymentMethod(String authNonce) {
		return addPaymentMethod(authNonce,null);
	}

	/**
	 * The nonce is forwarded as an opaque String; this class neither reads nor checks it.
	 */
	public static Task<AddPaymentResponse> addPaymentMethod(String authNonce, final CancellationToken cancellationToken) {
		Task<AddPaymentResponse>.TaskCompletionSource tcs = Task.create();

		getApi().addPaymentMethod(authNonce, new RalsaLioBoltCallback<AddPaymentResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<PaymentMethodsResponse> setDefaultPaymentMethod(String paymentMethodId) {
		return setDefaultPaymentMethod(paymentMethodId,null);
	}

	public static Task<PaymentMethodsResponse> setDefaultPaymentMethod(String paymentMethodId, final CancellationToken cancellationToken) {
		Task<PaymentMethodsResponse>.TaskCompletionSource tcs = Task.create();

		getApi().setDefaultPaymentMethod(paymentMethodId, new RalsaLioBoltCallback<PaymentMethodsResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<Object> removePaymentMethod(String paymentMethodId) {
		return removePaymentMethod(paymentMethodId,null);
	}

	/**
	 * Returns Object, unlike setDefaultPaymentMethod, which returns PaymentMethodsResponse for the
	 * same kind of id argument.
	 */
	public static Task<Object> removePaymentMethod(String paymentMethodId, final CancellationToken cancellationToken) {
		Task<Object>.TaskCompletionSource tcs = Task.create();

		getApi().removePaymentMethod(paymentMethodId, new RalsaLioBoltCallback<Object>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<Invoice> payInvoice(String invoiceId, PayInvoiceRequestBody requestBody) {
		return payInvoice(invoiceId,requestBody,null);
	}

	/**
	 * The invoice id and the request body are passed separately, and the result is an Invoice.
	 */
	public static Task<Invoice> payInvoice(String invoiceId, PayInvoiceRequestBody requestBody, final CancellationToken cancellationToken) {
		Task<Invoice>.TaskCompletionSource tcs = Task.create();

		getApi().payInvoice(invoiceId, requestBody, new RalsaLioBoltCallback<Invoice>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<DriverLocationResponse> getDriverLocationByRideId(String rideId) {
		return getDriverLocationByRideId(rideId,null);
	}

	/**
	 * A single ride id selects the ride, and the position comes back as a DriverLocationResponse.
	 */
	public static Task<DriverLocationResponse> getDriverLocationByRideId(String rideId, final CancellationToken cancellationToken) {
		Task<DriverLocationResponse>.TaskCompletionSource tcs = Task.create();

		getApi().getDriverLocationByRideId(rideId, new RalsaLioBoltCallback<DriverLocationResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<ApplyCodeResponse> applyPromotionCode(String promoCode) {
		return applyPromotionCode(promoCode,null);
	}

	/**
	 * The code String is forwarded exactly as given; any trimming or case change would have to
	 * happen before this call.
	 */
	public static Task<ApplyCodeResponse> applyPromotionCode(String promoCode, final CancellationToken cancellationToken) {
		Task<ApplyCodeResponse>.TaskCompletionSource tcs = Task.create();

		getApi().applyPromotionCode(promoCode, new RalsaLioBoltCallback<ApplyCodeResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<DivvyDefaultResponse> requestMobileVerification(String mobile) {
		return requestMobileVerification(mobile,null);
	}

	/**
	 * Only the mobile number is sent; getRegistrationToken then takes that mobile plus a
	 * verification code, the same argument shape as verifyMobileForPasswordReset.
	 */
	public static Task<DivvyDefaultResponse> requestMobileVerification(String mobile, final CancellationToken cancellationToken) {
		Task<DivvyDefaultResponse>.TaskCompletionSource tcs = Task.create();

		getApi().requestMobileVerification(mobile, new RalsaLioBoltCallback<DivvyDefaultResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<VerificationTokenResponse> getRegistrationToken(String mobile, String verificationCode) {
		return getRegistrationToken(mobile,verificationCode,null);
	}

	public static Task<VerificationTokenResponse> getRegistrationToken(String mobile, String verificationCode, final CancellationToken cancellationToken) {
		Task<VerificationTokenResponse>.TaskCompletionSource tcs = Task.create();

		getApi().getRegistrationToken(mobile, verificationCode, new RalsaLioBoltCallback<VerificationTokenResponse>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<NearbyDriverPosition[]> getDriversAtLocation(LatLng location, int radius, String rideTier) {
		return getDriversAtLocation(location,radius,rideTier,null);
	}

	/**
	 * A null location throws a NullPointerException when its fields are read, after tcs is created
	 * but before any request is sent; for location (40.7, -74.0) with radius 500 the proxy
	 * receives 40.7, -74.0, 500 in that order.
	 */
	public static Task<NearbyDriverPosition[]> getDriversAtLocation(LatLng location, int radius, String rideTier, final CancellationToken cancellationToken) {
		Task<NearbyDriverPosition[]>.TaskCompletionSource tcs = Task.create();

		// Latitude and longitude are sent as separate values, and radius and rideTier are passed
		// through without validation.
		getApi().getDriversAtLocation(location.latitude, location.longitude, radius, rideTier, new RalsaLioBoltCallback<NearbyDriverPosition[]>(tcs,cancellationToken));

		return tcs.getTask();
	}

	public static Task<Region> getCurrentRegion(LatLng location) {
		return getCurrentRegion(location,null);
	}

	/**
	 * location must be non-null, as in getDriversAtLocation; a null location throws here before
	 * any request starts.
	 */
	public static Task<Region> getCurrentRegion(LatLng location, final CancellationToken cancellationToken) {
		Task<Region>.TaskCompletionSource tcs = Task.create();

		getApi().getCurrentRegion(location.latitude, location.longitude, new RalsaLioBoltCallback<Region>(tcs,cancellationToken));

		return tcs.getTask();
	}

    public static Task<Referral> getReferralByCode(String code) {
		return getReferralByCode(code,null);
	}

    /**
     * Looks a referral up by a code String, whereas getReferralCode takes no argument; both yield
     * a Referral.
     */
    public static Task<Referral> getReferralByCode(String code, final CancellationToken cancellationToken) {
        Task<Referral>.TaskCompletionSource tcs = Task.create();

        getApi().getReferralByCode(code, new RalsaLioBoltCallback<Referral>(tcs,cancellationToken));

        return tcs.getTask();
    }
}
