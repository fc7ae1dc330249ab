package com.ralsalio.android.rider.ride;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Back button handler. It is debounced and calls onBack, which cancels and finishes.
 */
class PlaceSearchActivity$$ViewBinder$2

        extends DebouncingOnClickListener {

    final PlaceSearchActivity$$ViewBinder binder;
    final PlaceSearchActivity activity;

    PlaceSearchActivity$$ViewBinder$2(
            PlaceSearchActivity$$ViewBinder binder,
            PlaceSearchActivity activity) {

        super();
        this.binder = binder;
        this.activity = activity;
    }

    @Override
    public void doClick(View p0) {
        activity.onBack();
    }
}
