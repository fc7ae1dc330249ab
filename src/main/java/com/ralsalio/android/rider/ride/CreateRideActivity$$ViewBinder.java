package com.ralsalio.android.rider.ride;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

/**
 * Binds the six views of activity_create_ride and routes the taps on the simple pin, the default
 * card and the cancel-request button. Every lookup is required, so a layout missing any of these
 * ids fails at bind time.
 */
public class CreateRideActivity$$ViewBinder<T extends CreateRideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.blastView, "field 'mBlastView'");
    target.mBlastView = finder.castView(view, R.id.blastView, "field 'mBlastView'");
    view = finder.findRequiredView(source, R.id.buttonCancelRideRequest, "field 'mButtonCancelRideRequest' and method 'onCancelRequestedRideTap'");
    target.mButtonCancelRideRequest = finder.castView(view, R.id.buttonCancelRideRequest, "field 'mButtonCancelRideRequest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCancelRequestedRideTap();
      }
    });
    view = finder.findRequiredView(source, R.id.activeRideView, "field 'mActiveRideView'");
    target.mActiveRideView = finder.castView(view, R.id.activeRideView, "field 'mActiveRideView'");
    view = finder.findRequiredView(source, R.id.defaultCardView, "field 'mDefaultCardView' and method 'onDefaultCardTap'");
    target.mDefaultCardView = finder.castView(view, R.id.defaultCardView, "field 'mDefaultCardView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDefaultCardTap();
      }
    });
    view = finder.findRequiredView(source, R.id.pinWidgetSimple, "field 'mPinWidgetSimple' and method 'onSetLocationConfirmed'");
    target.mPinWidgetSimple = finder.castView(view, R.id.pinWidgetSimple, "field 'mPinWidgetSimple'");
    // PinWidget hands the listener to its action button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSetLocationConfirmed();
      }
    });
    view = finder.findRequiredView(source, R.id.pinWidgetAdvanced, "field 'mPinWidgetAdvanced'");
    target.mPinWidgetAdvanced = finder.castView(view, R.id.pinWidgetAdvanced, "field 'mPinWidgetAdvanced'");
  }

  /**
   * Only the fields are cleared. The click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mBlastView = null;
    target.mButtonCancelRideRequest = null;
    target.mActiveRideView = null;
    target.mDefaultCardView = null;
    target.mPinWidgetSimple = null;
    target.mPinWidgetAdvanced = null;
  }
}
