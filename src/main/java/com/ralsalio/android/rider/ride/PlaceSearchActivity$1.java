package com.ralsalio.android.rider.ride;

import android.text.Editable;
import android.view.View;

import com.ralsalio.android.common.helper.text.TextWatcherAdapter;

class PlaceSearchActivity$1

        extends TextWatcherAdapter {

    final PlaceSearchActivity activity;

    PlaceSearchActivity$1(
            PlaceSearchActivity activity) {

        super();
        this.activity = activity;
    }

    /**
     * Comparing the trimmed text with the last query skips re-searching when only whitespace
     * changes. The clear button is hidden while the text is empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        if (!text.equals(activity.query)) {
            activity.search(s.toString().trim());
        }
        activity.mButtonClear.setVisibility(text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }
}
