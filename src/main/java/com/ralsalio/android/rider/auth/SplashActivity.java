package com.ralsalio.android.rider.auth;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.payments.PaymentMethodsResponse;
import com.ralsalio.android.rider.model.ActiveRideState;
import com.ralsalio.android.rider.model.Card;
import com.ralsalio.android.rider.ride.CreateRideActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

/**
 * Start screen of a signed-in rider. It loads the ride state and the default card, then opens the
 * map at the last known location. A failed request only leaves its value null.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final LatLng mapCenter = getLastKnownLocation();
        final Task<ActiveRideState> stateTask = RalsaLioApiClient.getCurrentState();
        final Task<PaymentMethodsResponse> paymentsTask = RalsaLioApiClient.getPaymentMethods();

        // whenAll waits for both requests, failed ones included; each result is read on its own.
        Task.whenAll(Arrays.asList(stateTask, paymentsTask)).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                startActivity(CreateRideActivity.createIntent(SplashActivity.this, true, mapCenter,
                        getActiveRideState(stateTask), getDefaultCard(paymentsTask)));
                finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The state counts as an active ride only when ride, driver and invoice info are all present,
     * as in CreateRideActivity; otherwise null opens the creation flow.
     */
    @Nullable
    private static ActiveRideState getActiveRideState(Task<ActiveRideState> task) {
        ActiveRideState state = task.isFaulted() ? null : task.getResult();
        if (state != null && state.getRideInfo() != null && state.getDriverInfo() != null
                && state.getInvoiceInfo() != null) {
            return state;
        }
        return null;
    }

    @Nullable
    private static Card getDefaultCard(Task<PaymentMethodsResponse> task) {
        PaymentMethodsResponse response = task.isFaulted() ? null : task.getResult();
        if (response != null && response.getMethods() != null && response.getMethods().getData() != null) {
            return response.getDefaultCard();
        }
        return null;
    }

    /**
     * The newest last known fix of the enabled providers, or null when there is none or the
     * location permission is missing.
     */
    @Nullable
    private LatLng getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // no location permission; the map opens without a center
        }
        return best != null ? new LatLng(best.getLatitude(), best.getLongitude()) : null;
    }
}
