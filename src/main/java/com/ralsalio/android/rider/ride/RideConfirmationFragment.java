/*
 * Final request step: each time the page becomes visible, it shows the shared ride in the summary
 * view and asks the API for a price quote, then fills in the price range when the quote arrives.
 * The confirm button sends step code 1 to the host, which books the ride.
 */
package com.ralsalio.android.rider.ride;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.common.widget.RideHighlightView;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.booking.QuoteRideBody;
import com.ralsalio.android.rider.api.ralsalio.booking.QuoteRideResponse;

public class RideConfirmationFragment extends RequestRideStepFragment {
    @Bind(R.id.rideHighlightView) RideHighlightView mRideHighlightView;

    @Override
    @Nullable public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ride_confirmation, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    /**
     * Called from setUserVisibleHint, so every visit to this page requests a new quote that
     * reflects changes made on the first page.
     */
    @Override protected void onStepShown() {
        Ride ride = getRide();

        requestQuote(ride);
        mRideHighlightView.setRide(ride);
    }

    /**
     * Step code 1 makes the host submit the booking.
     */
    @OnClick(R.id.buttonConfirmRequest) void onConfirmRequestTap(View view) {
        goToStep(1);
    }

    private void requestQuote(final Ride ride) {
        RalsaLioApiClient
                .quoteRide(new QuoteRideBody(ride.getPickupLocation(),
                        ride.getDestination(),
                        ride.getRideType(),
                        ride.getRideTier().getCode(),
                        ride.getNumberOfRiders()))
                .continueWithTask(new Continuation<QuoteRideResponse, Task<Void>>() {
                    @Override public Task<Void> then(Task<QuoteRideResponse> task) {
                        // A faulted quote is dropped and leaves the summary without a price.
                        if (!task.isFaulted() && task.isCompleted()) {
                            QuoteRideResponse.QuoteData data = task.getResult().getData();
                            if ("private".equals(ride.getRideType())) {
                                // A private ride passes the private price with 0.0 as the second
                                // value, and a shared ride passes the shared-not-found price first
                                // and the shared price second; any other ride type, null included,
                                // sets no price.
                                mRideHighlightView.setPriceRange(data.getPrivatePrice(), 0.0F);
                            } else if ("shared".equals(ride.getRideType())) {
                                mRideHighlightView.setPriceRange(data.getSharedNotFoundPrice(), data.getSharedPrice());
                            }
                        }
                        return task.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
