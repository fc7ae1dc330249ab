/*
 * First request step: the rider picks when, how many riders and which ride type, and the next
 * button writes those choices into the shared ride and tells the host to move on. The rider count
 * and ride type widgets are kept consistent through their listeners: more than one rider forces
 * and locks private, and a private lock with a count above one resets the count.
 */
package com.ralsalio.android.rider.ride;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Ride;
import com.ralsalio.android.rider.ride.widget.RideTypeWidget;
import com.ralsalio.android.rider.ride.widget.RidersCountWidget;
import com.ralsalio.android.rider.ride.widget.WhenPickerWidget;

public class RideAdditionalInfoFragment extends RequestRideStepFragment implements RideTypeWidget.OnRideTypeChangedListener, RidersCountWidget.OnRidersCountChanged {
    @Bind(R.id.widgetWhenPicker) WhenPickerWidget mWidgetWhenPicker;
    @Bind(R.id.widgetNumberOfRiders) RidersCountWidget mWidgetRidersCount;
    @Bind(R.id.widgetRideType) RideTypeWidget mWidgetRideType;

    @Override
    @Nullable public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ride_additional_info, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The widgets start from the shared ride: the booking type feeds the when picker, and the
        // tier's maximum capacity caps the rider count.
        Ride ride = getRide();
        mWidgetWhenPicker.setBookingType(ride.getBookingType());
        int maxNumberOfRiders = ride.getRideTier().getMaximumCapacity();
        mWidgetRidersCount.setMaxNumberOfRiders(maxNumberOfRiders);
    }

    @Override public void onStart() {
        super.onStart();
        // Listeners are attached only while started and cleared in onStop, so widget changes reach
        // this fragment only while it is visible.
        mWidgetRidersCount.setOnRidersCountChangedListener(this);
        mWidgetRideType.setOnRideTypeChangedListener(this);
    }

    @Override public void onStop() {
        super.onStop();
        mWidgetRidersCount.setOnRidersCountChangedListener(null);
        mWidgetRideType.setOnRideTypeChangedListener(null);
    }

    @OnClick(R.id.buttonNext)
    void onNextTap() {
        Ride ride = getRide();
        ride.setNumberOfRiders(mWidgetRidersCount.getRidersCount());
        ride.setRideType(mWidgetRideType.getSelectedRideType());

        // The booking time is read only for "scheduled"; for any other booking type the ride's
        // booking time keeps its existing value.
        if ("scheduled".equals(ride.getBookingType())) {
            ride.setBookingTime(mWidgetWhenPicker.getSelectedDate());
        }

        // Step code 0 tells the host this step is done, and the host then shows the confirmation
        // page.
        goToStep(0);
    }

    @Override public void onRidersCountChanged(int riders) {
        // For example, a count of 2 selects and locks private, and going back to 1 unlocks the
        // ride type widget.
        if (riders > 1) {
            // must be private
            mWidgetRideType.setSelectedRideType("private");
            mWidgetRideType.lockRideType();
        } else {
            mWidgetRideType.unlockRideType();
        }
    }

    @Override
    public void onRideTypeChanged(String rideType) { }

    /**
     * Keeps the two widgets consistent from the other side: a private lock with more than one
     * rider resets the count.
     */
    @Override public void onRideTypeLocked(String rideType) {
        if ("private".equals(rideType)
                && mWidgetRidersCount.getRidersCount() > 1) {
            mWidgetRidersCount.resetRidersCount();
        }
    }
}
