package com.ralsalio.android.rider.ride;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Clear button handler. Debouncing drops rapid repeat clicks, then it clears the search text.
 */
class PlaceSearchActivity$$ViewBinder$1

        extends DebouncingOnClickListener {

    final PlaceSearchActivity$$ViewBinder binder;
    final PlaceSearchActivity activity;

    PlaceSearchActivity$$ViewBinder$1(
            PlaceSearchActivity$$ViewBinder binder,
            PlaceSearchActivity activity) {

        super();
        this.binder = binder;
        this.activity = activity;
    }

    @Override
    public void doClick(View p0) {
        activity.onClearSearch();
    }
}
