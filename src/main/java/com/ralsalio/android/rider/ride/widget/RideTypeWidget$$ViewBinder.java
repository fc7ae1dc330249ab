/*
 * Connects RideTypeWidget's private and shared labels by id and attaches debouncing click
 * listeners that call onPrivateTap and onSharedTap. unbind clears only the two fields.
 */
package com.ralsalio.android.rider.ride.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ralsalio.android.common.R;

public class RideTypeWidget$$ViewBinder<T extends RideTypeWidget> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_private, "field 'mTextViewPrivate' and method 'onPrivateTap'");
    target.mTextViewPrivate = finder.castView(view, R.id.text_private, "field 'mTextViewPrivate'");
    // The listener goes on the found view, which is the same object as the cast field, so taps on
    // the label reach the widget's handler.
    view.setOnClickListener(new PrivateTapListener(this, target));
    view = finder.findRequiredView(source, R.id.text_shared, "field 'mTextViewShared' and method 'onSharedTap'");
    target.mTextViewShared = finder.castView(view, R.id.text_shared, "field 'mTextViewShared'");
    view.setOnClickListener(new SharedTapListener(this, target));
  }

  @Override public void unbind(T target) {
    target.mTextViewPrivate = null;
    target.mTextViewShared = null;
  }
}
