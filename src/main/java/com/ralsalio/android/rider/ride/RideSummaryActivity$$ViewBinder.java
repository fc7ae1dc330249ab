/*
 * Wires the ride summary layout into the activity. Each required view is cast into the target's
 * field, and some views also get a debounced listener that calls one handler on the activity. The
 * three gratuity and save buttons get only a listener. unbind then clears the six fields that bind
 * filled.
 */
package com.ralsalio.android.rider.ride;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

/**
 * Binds the rating view, the fare texts and the favourite button of activity_ride_summary, and
 * routes the favourite, gratuity and save taps. Every lookup is required.
 */
public class RideSummaryActivity$$ViewBinder<T extends RideSummaryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reassigned for each lookup, so every listener is attached right after
   * its own lookup. The listeners capture target, which is why it is final.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is absent from source or the view has the wrong type, the quoted text names the
    // field or method in the error raised at bind time.
    view = finder.findRequiredView(source, R.id.rate_view, "field 'mRateView'");
    target.mRateView = finder.castView(view, R.id.rate_view, "field 'mRateView'");
    view = finder.findRequiredView(source, R.id.text_view_gratuity, "field 'mTextViewGratuity'");
    target.mTextViewGratuity = finder.castView(view, R.id.text_view_gratuity, "field 'mTextViewGratuity'");
    view = finder.findRequiredView(source, R.id.text_view_fare, "field 'mTextViewFare'");
    target.mTextViewFare = finder.castView(view, R.id.text_view_fare, "field 'mTextViewFare'");
    view = finder.findRequiredView(source, R.id.text_view_total_fare, "field 'mTextViewTotalFare'");
    target.mTextViewTotalFare = finder.castView(view, R.id.text_view_total_fare, "field 'mTextViewTotalFare'");
    view = finder.findRequiredView(source, R.id.text_view_region_notice, "field 'mTextViewRegionNotice'");
    target.mTextViewRegionNotice = finder.castView(view, R.id.text_view_region_notice, "field 'mTextViewRegionNotice'");
    // The favourite layout is both stored in a field and given a click handler, so its description
    // names both.
    view = finder.findRequiredView(source, R.id.favorite_button_layout, "field 'mButtonFavorite' and method 'onTapDriverFavorites'");
    target.mButtonFavorite = finder.castView(view, R.id.favorite_button_layout, "field 'mButtonFavorite'");
    // MaterialButtonLayout hands the listener to its inner button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onTapDriverFavorites();
      }
    });
    // The decrease, increase and save buttons are looked up only to attach listeners. No field
    // holds them, so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.button_decrease, "method 'onDecreaseGratuity'");
    // The debouncing listener lets a quick double tap reach onDecreaseGratuity once rather than
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDecreaseGratuity();
      }
    });
    view = finder.findRequiredView(source, R.id.button_increase, "method 'onIncreaseGratuity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onIncreaseGratuity();
      }
    });
    view = finder.findRequiredView(source, R.id.button_save, "method 'onSaveTap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSaveTap();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mRateView = null;
    target.mTextViewGratuity = null;
    target.mTextViewFare = null;
    target.mTextViewTotalFare = null;
    target.mTextViewRegionNotice = null;
    target.mButtonFavorite = null;
  }
}
