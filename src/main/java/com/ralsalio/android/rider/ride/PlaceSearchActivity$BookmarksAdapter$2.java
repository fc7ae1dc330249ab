package com.ralsalio.android.rider.ride;

import android.view.View;

/**
 * Delete handler for a selected bookmark row. The position is fixed at bind time, and types 0, 1
 * and 2 match removeBookmark's home, work and other.
 */
class PlaceSearchActivity$BookmarksAdapter$2

        implements View.OnClickListener {

    final PlaceSearchActivity activity;
    final PlaceSearchActivity.BookmarksAdapter adapter;
    final int position;

    PlaceSearchActivity$BookmarksAdapter$2(
            PlaceSearchActivity activity,
            PlaceSearchActivity.BookmarksAdapter adapter,
            int position) {

        super();
        this.activity = activity;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int type = adapter.isHomePosition(position) ? 0 :
                adapter.isWorkPosition(position) ? 1 : 2;
        activity.removeBookmark(adapter.getLocation(position), type);
    }
}
