/*
 * Connects PinWidget's three view fields to the inflated layout by resource id.
 * ButterKnife.bind(this) in PinWidget reaches this class. bind fills the fields and unbind clears
 * them.
 */
package com.ralsalio.android.rider.ride.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ralsalio.android.rider.R;

public class PinWidget$$ViewBinder<T extends PinWidget> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is missing; castView then
    // checks that the view matches the field's type.
    view = finder.findRequiredView(source, R.id.button_action, "field 'mButtonAction'");
    target.mButtonAction = finder.castView(view, R.id.button_action, "field 'mButtonAction'");
    view = finder.findRequiredView(source, R.id.image_pin, "field 'mImageViewPin'");
    target.mImageViewPin = finder.castView(view, R.id.image_pin, "field 'mImageViewPin'");
    view = finder.findRequiredView(source, R.id.view_pin_position, "field 'mViewPinPosition'");
    // No cast is needed here because the target field is declared as a plain View.
    target.mViewPinPosition = view;
  }

  /**
   * Clearing the fields drops the widget's references to its child views.
   */
  @Override public void unbind(T target) {
    target.mButtonAction = null;
    target.mImageViewPin = null;
    target.mViewPinPosition = null;
  }
}
