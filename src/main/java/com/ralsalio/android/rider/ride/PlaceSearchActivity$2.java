package com.ralsalio.android.rider.ride;

import com.ralsalio.android.common.model.Location;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns autocomplete predictions into search results and switches the screen to the results list.
 */
class PlaceSearchActivity$2

        implements ResultCallback<AutocompletePredictionBuffer> {

    final PlaceSearchActivity activity;

    PlaceSearchActivity$2(
            PlaceSearchActivity activity) {

        super();
        this.activity = activity;
    }

    @Override
    public void onResult(AutocompletePredictionBuffer predictions) {

        List<Location> results = new ArrayList<>();
        Iterator<AutocompletePrediction> iterator = predictions.iterator();
        // At most 10 predictions are kept, even if more are returned.
        while (iterator.hasNext() && results.size() < 10) {
            AutocompletePrediction prediction = iterator.next();
            results.add(new Location(prediction.getPlaceId(), null, prediction.getDescription()));
        }
        predictions.release();
        activity.showSearchResults();
        // Results replace the old list rather than merge with it, and any long-press selection is
        // cleared before the refresh.
        activity.searchResults = results;
        activity.bookmarksAdapter.clearSelection();
        activity.searchResultsAdapter.notifyDataSetChanged();
    }
}
