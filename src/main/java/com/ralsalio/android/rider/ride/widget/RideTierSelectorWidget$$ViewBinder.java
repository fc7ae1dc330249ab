/*
 * Connects RideTierSelectorWidget's "no tiers" text, tier title container and seek bar to the
 * inflated layout by id. bind fills the fields and unbind clears them.
 */
package com.ralsalio.android.rider.ride.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ralsalio.android.common.R;

public class RideTierSelectorWidget$$ViewBinder<T extends RideTierSelectorWidget> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: a missing id fails binding with the quoted field name in the
    // message.
    view = finder.findRequiredView(source, R.id.text_no_tiers, "field 'mTextViewNoRideTiers'");
    target.mTextViewNoRideTiers = finder.castView(view, R.id.text_no_tiers, "field 'mTextViewNoRideTiers'");
    view = finder.findRequiredView(source, R.id.view_group_tier_titles, "field 'mViewGroupTierTitles'");
    target.mViewGroupTierTitles = finder.castView(view, R.id.view_group_tier_titles, "field 'mViewGroupTierTitles'");
    view = finder.findRequiredView(source, R.id.seek_bar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.seek_bar, "field 'mSeekBar'");
  }

  /**
   * Nulls all three fields so the widget no longer holds its child views.
   */
  @Override public void unbind(T target) {
    target.mTextViewNoRideTiers = null;
    target.mViewGroupTierTitles = null;
    target.mSeekBar = null;
  }
}
