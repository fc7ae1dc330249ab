package com.ralsalio.android.rider.ride;

import android.view.View;

import com.ralsalio.android.common.model.Location;

/**
 * Star icon on a search result. It opens the dialog for saving that place as home, work or other.
 */
class PlaceSearchActivity$SearchResultsAdapter$1

        implements View.OnClickListener {

    final PlaceSearchActivity.SearchResultsAdapter adapter;
    final Location location;

    PlaceSearchActivity$SearchResultsAdapter$1(
            PlaceSearchActivity.SearchResultsAdapter adapter,
            Location location) {

        super();
        this.adapter = adapter;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        adapter.showOptionsDialog(location);
    }
}
