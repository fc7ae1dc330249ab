package com.ralsalio.android.rider.ride;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.model.Location;

/**
 * Handles the three dialog buttons, each resolving the place with 0 for home, 1 for work or 2 for
 * other. Any other view id resolves nothing but still dismisses the dialog.
 */
class PlaceSearchActivity$SearchResultsAdapter$2

        implements View.OnClickListener {

    final PlaceSearchActivity activity;
    final PlaceSearchActivity.SearchResultsAdapter adapter;
    final Location location;
    final MaterialDialog dialog;

    PlaceSearchActivity$SearchResultsAdapter$2(
            PlaceSearchActivity activity,
            PlaceSearchActivity.SearchResultsAdapter adapter,
            Location location,
            MaterialDialog dialog) {

        super();
        this.activity = activity;
        this.adapter = adapter;
        this.location = location;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_home:
                activity.resolvePlace(location, 0);
                break;
            case R.id.button_work:
                activity.resolvePlace(location, 1);
                break;
            case R.id.button_other:
                activity.resolvePlace(location, 2);
                break;
        }
        // The dialog closes at once. The save finishes later, in the place-details callback.
        dialog.dismiss();
    }
}
