/*
 * Binds the place search screen's views to its fields and wires two of its buttons to activity
 * methods. bind looks up each required view by id in source, casts it to the field's type and
 * stores it on the target. The clear and back buttons get debounced click listeners that call
 * onClearSearch and onBack. unbind sets the four view fields back to null.
 */
package com.ralsalio.android.rider.ride;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class PlaceSearchActivity$$ViewBinder<T extends PlaceSearchActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the field when the layout has no view with
        // this id, so a renamed id shows up at bind time.
        target.mSearchEditText = finder.castView(finder.findRequiredView(source, R.id.editText_search, "field 'mSearchEditText'"), R.id.editText_search, "field 'mSearchEditText'");
        // One lookup serves both the field and the click handler, so the view is kept in a local
        // variable to attach the listener.
        view = finder.findRequiredView(source, R.id.button_clear, "field 'mButtonClear' and method 'onClearSearch'");
        target.mButtonClear = finder.castView(view, R.id.button_clear, "field 'mButtonClear'");
        // The debouncing base class ignores rapid repeat clicks and calls doClick only for the
        // first of them.
        view.setOnClickListener(new ClearSearchListener(this, target));
        target.mRecyclerViewSearchResults = finder.castView(finder.findRequiredView(source, R.id.recycler_view_search_results, "field 'mRecyclerViewSearchResults'"), R.id.recycler_view_search_results, "field 'mRecyclerViewSearchResults'");
        target.mRecyclerViewBookmarks = finder.castView(finder.findRequiredView(source, R.id.recycler_view_bookmarks, "field 'mRecyclerViewBookmarks'"), R.id.recycler_view_bookmarks, "field 'mRecyclerViewBookmarks'");
        // The back button has no field; it is looked up only so a listener can be attached.
        view = finder.findRequiredView(source, R.id.button_back, "method 'onBack'");
        view.setOnClickListener(new BackListener(this, target));
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the listeners set in bind stay attached to their views.
        target.mSearchEditText = null;
        target.mButtonClear = null;
        target.mRecyclerViewSearchResults = null;
        target.mRecyclerViewBookmarks = null;
    }

    /**
     * Holds the binder and the activity and forwards each accepted click to onClearSearch.
     */
    static class ClearSearchListener

            extends DebouncingOnClickListener {

        final PlaceSearchActivity$$ViewBinder binder;
        final PlaceSearchActivity activity;

        ClearSearchListener(
                PlaceSearchActivity$$ViewBinder binder,
                PlaceSearchActivity activity) {

            super();
            this.binder = binder;
            this.activity = activity;
        }

        @Override
        public void doClick(View v) {
            activity.onClearSearch();
        }
    }

    /**
     * Same shape as ClearSearchListener, but forwards to onBack.
     */
    static class BackListener

            extends DebouncingOnClickListener {

        final PlaceSearchActivity$$ViewBinder binder;
        final PlaceSearchActivity activity;

        BackListener(
                PlaceSearchActivity$$ViewBinder binder,
                PlaceSearchActivity activity) {

            super();
            this.binder = binder;
            this.activity = activity;
        }

        @Override
        public void doClick(View v) {
            activity.onBack();
        }
    }
}
