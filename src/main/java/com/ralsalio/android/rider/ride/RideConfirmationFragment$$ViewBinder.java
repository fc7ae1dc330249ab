/*
 * Binds the ride summary view of the confirmation page and sends taps on the confirm button to
 * onConfirmRequestTap with the tapped view; unbind clears only the summary field.
 */
package com.ralsalio.android.rider.ride;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class RideConfirmationFragment$$ViewBinder<T extends RideConfirmationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rideHighlightView, "field 'mRideHighlightView'");
    target.mRideHighlightView = finder.castView(view, R.id.rideHighlightView, "field 'mRideHighlightView'");
    view = finder.findRequiredView(source, R.id.buttonConfirmRequest, "method 'onConfirmRequestTap'");
    // Clicks are debounced: after one is handled, further clicks are dropped until a posted
    // runnable enables them again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmRequestTap(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRideHighlightView = null;
  }
}
