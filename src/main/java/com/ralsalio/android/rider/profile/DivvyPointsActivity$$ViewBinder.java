/*
 * Connects the layout's points text view to DivvyPointsActivity.mTextViewDivvyPoints on bind and
 * clears it on unbind; the quoted name labels ButterKnife's error if the view is missing.
 */
package com.ralsalio.android.rider.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralsalio.android.common.R;

public class DivvyPointsActivity$$ViewBinder<T extends DivvyPointsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_divvy_points, "field 'mTextViewDivvyPoints'");
    target.mTextViewDivvyPoints = finder.castView(view, R.id.textview_divvy_points, "field 'mTextViewDivvyPoints'");
  }

  @Override public void unbind(T target) {
    target.mTextViewDivvyPoints = null;
  }
}
