/*
 * Binds the three input widgets of the additional info page into the fragment's fields and wires
 * the next button to onNextTap; unbind clears only the widget fields.
 */
package com.ralsalio.android.rider.ride;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class RideAdditionalInfoFragment$$ViewBinder<T extends RideAdditionalInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widgetWhenPicker, "field 'mWidgetWhenPicker'");
    target.mWidgetWhenPicker = finder.castView(view, R.id.widgetWhenPicker, "field 'mWidgetWhenPicker'");
    // The field name differs from the id here: widgetNumberOfRiders is stored in
    // mWidgetRidersCount.
    view = finder.findRequiredView(source, R.id.widgetNumberOfRiders, "field 'mWidgetRidersCount'");
    target.mWidgetRidersCount = finder.castView(view, R.id.widgetNumberOfRiders, "field 'mWidgetRidersCount'");
    view = finder.findRequiredView(source, R.id.widgetRideType, "field 'mWidgetRideType'");
    target.mWidgetRideType = finder.castView(view, R.id.widgetRideType, "field 'mWidgetRideType'");
    view = finder.findRequiredView(source, R.id.buttonNext, "method 'onNextTap'");
    // The debouncing listener drops further clicks once one has been handled, until a posted
    // runnable enables clicks again, so rapid taps do not each call onNextTap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextTap();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mWidgetWhenPicker = null;
    target.mWidgetRidersCount = null;
    target.mWidgetRideType = null;
  }
}
