/*
 * Fills the three views of a bookmark row holder, its primary text, secondary text and icon, by
 * looking each one up by id and casting it. unbind sets all three back to null.
 */
package com.ralsalio.android.rider.ride;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralsalio.android.common.R;

public class PlaceSearchActivity$BookmarkViewHolder$$ViewBinder<T extends PlaceSearchActivity.BookmarkViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup fails with an error naming the field if the row layout lacks the id.
        target.textViewPrimary = finder.castView(finder.findRequiredView(source, R.id.text_view_primary, "field 'textViewPrimary'"), R.id.text_view_primary, "field 'textViewPrimary'");
        target.textViewSecondary = finder.castView(finder.findRequiredView(source, R.id.text_view_secondary, "field 'textViewSecondary'"), R.id.text_view_secondary, "field 'textViewSecondary'");
        target.buttonIcon = finder.castView(finder.findRequiredView(source, R.id.image_button, "field 'buttonIcon'"), R.id.image_button, "field 'buttonIcon'");
    }

    @Override
    public void unbind(T target) {
        target.textViewPrimary = null;
        target.textViewSecondary = null;
        target.buttonIcon = null;
    }
}
